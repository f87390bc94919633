package oracle.dbtools.parser.json;

/**
 * The error object of a JSON-RPC response. The message comes already escaped (Util.sugarcoatText).
 */
public class ResponseError {
	public int code;
	public String message;
	public Object data;

	public ResponseError(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public String toJson() {
		return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":\""
				+ Util.sugarcoatText(String.valueOf(data)) + "\"}";
	}
}
