/*
 * Wraps one HTTP exchange: the constructor performs the request through the given connection,
 * records the status code, and for codes below 400 reads the body and parses it as a JSON object.
 * For status 400 and above, body and data stay null; unparseable JSON leaves the data null but
 * keeps the body.
 */
package oracle.dbtools.raptor.vault;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.logging.Logger;

public class VaultResponse {
    private int _responseCode;
    private String _responseBody;
    private Map<String, ?> _responseData;
    private Logger LOGGER = Logger.getLogger(VaultResponse.class.getName());
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public VaultResponse(HttpURLConnection con) throws IOException {
        // Getting the code sends the request, so the caller must finish setting the method,
        // headers and body first.
        _responseCode = con.getResponseCode();
        LOGGER.fine("\tResponse Code :: " + _responseCode + "> " + con.getURL());
        StringBuffer response = null;
        if (_responseCode <400) { 
            response = new StringBuffer();
            
            // Lines are joined without separators, which JSON parsing tolerates.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                String inputLine;
                
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                // Close Stream Reader
                in.close();
            }
            _responseBody = response.toString();
        
        
            if (_responseBody != null){
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Top-level fields such as "data" become map entries; nested objects become
                    // nested maps.
                    _responseData = mapper.readValue(_responseBody, Map.class);
                } catch (Exception e) { 
                    // info that invalid json was sent 
                    LOGGER.info("Invalid json response:" + _responseBody);
                }
            }
        }
        

    }

    public int getResponseCode() {
        return _responseCode;
    }

    public String getResponseBody() {
        return _responseBody;
    }

    public Map<String, ?> getResponseData() {
        return _responseData;
    }
    
    
}
