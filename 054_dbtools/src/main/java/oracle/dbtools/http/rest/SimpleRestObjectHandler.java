package oracle.dbtools.http.rest;

import java.io.IOException;
import java.io.Reader;

import oracle.dbtools.http.AbstractJsonHandler;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class SimpleRestObjectHandler<V> extends AbstractJsonHandler<V> {

	private Class<V> m_type;

	/**
	 * The class fixes the bean type that each JSON response is read into.
	 */
	public SimpleRestObjectHandler(Class<V> type) {
		m_type = type;
	}

	@Override
	protected V build(Reader reader) throws IOException {
		return getObjectMapper().beanFrom(m_type, reader);
	}

	/**
	 * For the purposes of simple rest objects only. Each entity needs to have
	 * its content mapped back to JSON. Usually this would be done on produces.
	 * We follow that pattern here.
	 *
	 * @param obj
	 *            object to render as entity
	 * @return
	 * @throws IOException
	 */
	public HttpEntity asEntity(V obj) throws IOException {
		// The JSON is sent as application/json, so the receiver can parse it straight back.
		HttpEntity entity = null;
		String json = getObjectMapper().asString(obj);
		entity = new StringEntity(json, ContentType.APPLICATION_JSON);
		return entity;
	}

}
