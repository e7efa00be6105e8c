/*
 * Holds an id, a name and created and modified stamps, which Gson reads from the keys named on
 * each field.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class InfoResponse {
	@SerializedName("id")
	private int mId;
	@SerializedName("name")
	private String mName;
	/**
	 * Both stamps stay as the raw JSON strings; nothing here parses or compares them.
	 */
	@SerializedName("created")
	private String mCreatedTime;
	@SerializedName("modified")
	private String mModifiedTime;

	/**
	 * This is the only constructor and it takes every field, so callers building an instance by
	 * hand must supply all four.
	 */
	public InfoResponse(int id, String name, String createdTime, String modifiedTime) {
		this.mId = id;
		this.mName = name;
		this.mCreatedTime = createdTime;
		this.mModifiedTime = modifiedTime;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	public void setCreatedTime(String createdTime) {
		this.mCreatedTime = createdTime;
	}

	public String getModifiedTime() {
		return mModifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.mModifiedTime = modifiedTime;
	}
}
