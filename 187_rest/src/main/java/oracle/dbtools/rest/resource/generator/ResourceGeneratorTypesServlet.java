package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * Servlet to enumerate resource generator types.
 */
@Provides
@Dispatches(@PathTemplate(value = "/rt/resource/types", pagination = PaginationStrategy.NOT_PAGINATED))
public class ResourceGeneratorTypesServlet extends HttpServlet
{

  private static final long serialVersionUID = -4769585735035185862L;

  private final Iterable<ResourceGenerator> generators;
  private final JSONStreams json;
  private final LocalePreferences locales;

  /**
   * Constructs a new servlet.
   * 
   * @param json an internal, injected {@code JSONStreams} utility for building
   *          responses
   * @param locales discoverable preferences regarding preferred locales by
   *          client agent
   * @param generators available generator instances in the JVM
   */
  @Inject
  ResourceGeneratorTypesServlet(
      JSONStreams json, LocalePreferences locales,
      Iterable<ResourceGenerator> generators)
  {
    this.json = json;
    this.locales = locales;
    this.generators = generators;
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Setup message
    response.setContentType(ContentTypes.JSON.mediaType());

    // Start building from the injected JSONStreams instance
    JSONWriter json = this.json.jsonWriter(response.getWriter());

    // Now write to the stream
    json.startArray();

    for (ResourceGenerator generator : generators)
    {
      // Both annotations are read from the concrete class only; generators lacking either one are
      // silently left out of the listing rather than failing the request.
      Named named = generator.getClass().getAnnotation(Named.class);
      GeneratesResource meta = generator.getClass().getAnnotation(
          GeneratesResource.class);

      if (named != null && meta != null)
      {
        // The @Named value is the same key ResourceGeneratorsProvider uses to dispatch, so listed
        // types match what generate() accepts.
        String type = named.value();
        String label = localize(request, meta.label());
        String description = localize(request, meta.description());
        // The example is written as-is and is never localized, unlike label and description.
        String example = meta.example();

        json.startObject();
        json.property("type", type);
        json.property("label", label);
        json.property("description", description);
        json.property("example", example);
        json.endObject();
      }
    }

    // Every started object is ended inside the loop, so the array stays balanced even when no
    // generator qualifies and an empty array is written.
    json.endArray();
  }

  /**
   * Localizes the given text to the appropriate locale by the given agent
   * request.
   * 
   * @param request the request
   * @param text the text to localize
   * @return the localized text
   */
  private String localize(HttpServletRequest request, TranslatableText text)
  {
    // A null default text is passed, so the wording comes only from the translation bundle for the
    // given id.
    Translatable value = new TranslatableMessage(text.type(), text.id(), null,
        (Object[]) text.arguments());
    // The locale is chosen per request from the client's preferences, so the same servlet can
    // answer in different languages.
    return value.toString(locales.preference(request));
  }

}
