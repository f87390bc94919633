/*
 * Wraps an HTTP response whose body is instance metadata JSON. The constructor parses the body
 * once into a Jackson tree, and the getters answer lookups from that tree, returning -1 or null
 * when a field is absent.
 */
package oracle.dbtools.extension.rcv.models;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

public class InstanceMetadata
{
    private String jsonString;
    ObjectMapper objectMapper = new ObjectMapper();
    private JsonNode rootNode;

    public InstanceMetadata(HttpResponse<String> response)
    {
        jsonString = response.body();
        try
        {
            rootNode = objectMapper.readTree(jsonString);
        }
        catch (JsonProcessingException e)
        {
            // A body that is not valid JSON fails construction with an unchecked exception
            // carrying the parser message.
            throw new RuntimeException("Failed to parse instance metadata: " + e.getMessage());
        }
    }

    public int getOcpu()
    {
        if (rootNode.has("shapeConfig") && rootNode.path("shapeConfig").has("ocpus"))
        {
            // asInt converts the node to an int, so a fractional OCPU count such as 2.5 is
            // reported as 2.
            return rootNode.path("shapeConfig").get("ocpus").asInt();
        }
        else
        {
            return -1;
        }
    }

    public String getId()
    {
        if (rootNode.has("id"))
        {
            return rootNode.get("id").asText();
        }
        else
        {
            return null;
        }
    }

    public String getDisplayName()
    {
        if (rootNode.has("displayName"))
        {
            return rootNode.get("displayName").asText();
        }
        else
        {
            return null;
        }
    }
}
