/*
 * A final holder for a group's id, name, items, image resource and bounding box. It is filled
 * through setters after the empty constructor and carries no Gson annotations.
 */
package clouds.inc.jp.bpvdiary.models;

import org.json.JSONObject;

public final class InstrumentGroupData {
	private String mGroupId;

	private String mGroupName;

	/**
	 * The items are held as one String, and any splitting is up to the caller.
	 */
	private String mGroupItems;

	private String mImageResource;

	private JSONObject mBoundingBox;

	/**
	 * Constructor
	 */
	public InstrumentGroupData( ) {
	}

	public void setGroupId(String pGroupId) {
		this.mGroupId = pGroupId;
	}

	public void setGroupName(String pGroupName) {
		this.mGroupName = pGroupName;
	}

	public void setGroupItems(String pGroupItems) {
		this.mGroupItems = pGroupItems;
	}

	public void setImageResource(String pImageResource) {
		this.mImageResource = pImageResource;
	}

	/**
	 * Stores the caller's JSONObject reference, so later changes to that object show through
	 * getBoundingBox.
	 */
	public void setBoundingBox(JSONObject pBoundingBox) {
		this.mBoundingBox = pBoundingBox;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getGroupItems() {
		return mGroupItems;
	}

	public String getImageResource() {
		return mImageResource;
	}

	public JSONObject getBoundingBox(){
		return mBoundingBox;
	}
}
