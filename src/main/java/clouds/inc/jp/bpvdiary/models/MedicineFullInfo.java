/*
 * Holds a medicine search result: the keyword, the total and result counts, and a list of
 * MedicineInfo entries that Gson builds from the "results" array.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicineFullInfo {
	@SerializedName("keyword")
	private String mKeyWord;
	/**
	 * Both counts are Strings, so callers must parse them before doing any arithmetic.
	 */
	@SerializedName("total_count")
	private String mTotalCount;
	@SerializedName("result_count")
	private String mResultCount;
	/**
	 * Null if the reply has no "results" key. The getter and setter share the list reference
	 * rather than copying the list.
	 */
	@SerializedName("results")
	private ArrayList<MedicineInfo> mResults;

	public MedicineFullInfo(String keyWord, String totalCount, String mResultCount, ArrayList<MedicineInfo> mResults) {
		this.mKeyWord = keyWord;
		this.mTotalCount = totalCount;
		this.mResultCount = mResultCount;
		this.mResults = mResults;
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public void setKeyWord(String keyWord) {
		this.mKeyWord = keyWord;
	}

	public String getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(String totalCount) {
		this.mTotalCount = totalCount;
	}

	public String getResultCount() {
		return mResultCount;
	}

	public void setResultCount(String resultCount) {
		this.mResultCount = resultCount;
	}

	public ArrayList<MedicineInfo> getResults() {
		return mResults;
	}

	public void setResults(ArrayList<MedicineInfo> results) {
		this.mResults = results;
	}
}
