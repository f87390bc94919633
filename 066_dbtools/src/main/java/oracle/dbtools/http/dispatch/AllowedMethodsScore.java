package oracle.dbtools.http.dispatch;

import oracle.dbtools.dispatch.DispatchScore;

/**
 * The score of a resource whose path template matched a request but none of whose methods did: it
 * tells which methods the path allows (an OPTIONS request is answered with them, any other is
 * refused with 405 Method Not Allowed).
 */
public class AllowedMethodsScore extends PatternDispatchScore implements DispatchScore, HasDispatchMetadata, HasAllowedMethods {
    AllowedMethodsScore(int priority, DispatchMetaData metadata, PathTemplateMetaData pathTemplate) {
        super(metadata.type(), priority, pathTemplate.pattern());
        this.metadata = metadata;
        this.pathTemplate = pathTemplate;
    }

    /**
     * @return the names of the methods the matched path template allows
     */
    public String[] allowedMethods() {
        MethodMetaData[] methods = pathTemplate.methods();
        String[] names = new String[methods.length];
        for (int i = 0; i < methods.length; i++) {
            names[i] = methods[i].name();
        }
        return names;
    }

    /**
     * @return the handle of the metadata whose path matched (e.g. the module it belongs to)
     */
    public Object handle() {
        return metadata.handle();
    }

    @Override
    public DispatchMetaData dispatchMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof AllowedMethodsScore
                && pathTemplate.equals(((AllowedMethodsScore) obj).pathTemplate);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + pathTemplate.hashCode();
    }

    private final DispatchMetaData metadata;
    private final PathTemplateMetaData pathTemplate;
}
