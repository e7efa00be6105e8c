/*
 * Describes an error as four strings (message, url, code and body) bound to JSON keys by Gson,
 * with a constructor that sets all of them at once.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
	@SerializedName("message")
	private String message;

	/**
	 * Assigning to fields declared further down is valid Java, because declaration order does not
	 * matter for these assignments.
	 */
	public ErrorResponse(String message, String url, String code, String messageBody) {
		this.message = message;
		this.url = url;
		this.code = code;
		this.messageBody = messageBody;
	}
	@SerializedName("url")
	private String url;

	@SerializedName("code")
	private String code;

	/**
	 * The JSON key is the camelCase "messageBody", which matches the field name exactly.
	 */
	@SerializedName("messageBody")
	private String messageBody;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
}
