/*
 * Holds one saved Swift object-storage credential: a namespace URL, a user name, a secret kept as
 * a char array, and an enabled flag. The no-argument constructor fills in empty strings and false,
 * so a new entry has no null fields. getReference turns the fields into a ConnectionReference
 * under the key names that SwiftConnectionInfoFactory reads back. The secret goes through the
 * secure setter, keyed by the namespace URL.
 */
package oracle.dbtools.swift.connection;

import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.raptor.utils.persistence.ConnectionReferenceFactory;
import oracle.javatools.util.ModelUtil;

public final class SwiftConnectionInfo implements ConnectionReferenceable
{
    private String _namespaceUrl;
    private String _userName;
    /**
     * Marked transient, so Java serialization skips the secret; persistence goes through
     * getReference instead.
     */
    private transient char[] _userData;
    /**
     * Boxed, so setEnabled can make it null; hashCode and equals both allow for that.
     */
    private Boolean _enabled;
    
    public SwiftConnectionInfo()
    {
        _namespaceUrl = "";
        _userName = "";
        _userData = "".toCharArray();
        _enabled = Boolean.FALSE;
    }
    
    public SwiftConnectionInfo(final String namespaceUrl, 
                               final String userName, 
                               final char[] userData,
                               final boolean enabled)
    {
        _namespaceUrl = namespaceUrl;
        _userName = userName;
        // The array is stored as given, and getUserData returns that same array, so changes the
        // caller makes to it show through this object.
        _userData = userData;
        _enabled = enabled;
    }

    
    public String getNamespaceUrl()
    {
        return _namespaceUrl;
    }

    
    public String getUserName()
    {
        return _userName;
    }

    
    public char[] getUserData()
    {
        return _userData;
    }

    
    public boolean isEnabled()
    {
        return _enabled;
    }

    
    public void setNamespaceUrl(String namespaceUrl)
    {
        _namespaceUrl = namespaceUrl;
    }

    
    public void setUserName(String userName)
    {
        _userName = userName;
    }

    
    public void setUserData(char[] userData)
    {
        _userData = userData;
    }

    
    public void setEnabled(final Boolean enabled)
    {
        _enabled = enabled;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields that equals compares, using the usual 31 multiplier and
        // counting a null field as 0.
        int result = 7;

        result = result * 31 + (_namespaceUrl != null ? _namespaceUrl.hashCode() : 0);
        result = result * 31 + (_userName != null ? _userName.hashCode() : 0);
        result = result * 31 + (_userData != null ? _userData.hashCode() : 0);
        result = result * 31 + (_enabled != null ? _enabled.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o == this ||
               (o instanceof SwiftConnectionInfo &&
                ModelUtil.areEqual(_namespaceUrl, ((SwiftConnectionInfo)o)._namespaceUrl) &&
                ModelUtil.areEqual(_userName, ((SwiftConnectionInfo)o)._userName) &&
                ModelUtil.areEqual(_userData, ((SwiftConnectionInfo)o)._userData) &&
                ModelUtil.areEqual(_enabled, ((SwiftConnectionInfo)o)._enabled));
    }

    @Override
    public String toString()
    {
        // The secret is always printed as a fixed mask and never as its content.
        return (_namespaceUrl + "#" + _userName + "#" + "********#" + _enabled);
    }

    @Override
    public ConnectionReference getReference()
    {
        final ConnectionReference.ReferenceBuilder builder = new ConnectionReference.ReferenceBuilder(SwiftConnectionInfo.class.getName());
        
        ConnectionReferenceFactory.setStringValue(builder, SwiftConnectionInfoFactory.NAMESPACE_URL, _namespaceUrl);
        ConnectionReferenceFactory.setStringValue(builder, SwiftConnectionInfoFactory.USERNAME, _userName);
        // The namespace URL is passed in with the secret, and createObject supplies the stored URL
        // again when it reads the secret back.
        ConnectionReferenceFactory.setSecureValue(builder, SwiftConnectionInfoFactory.USERDATA, _userData, _namespaceUrl);
        ConnectionReferenceFactory.setBooleanValue(builder, SwiftConnectionInfoFactory.ENABLED, _enabled);
        
        return builder.build();
    }
}
