package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import java.util.ArrayList;

/**
 * バイタルデータを格納するオブジェクト
 */
public class VitalData {
    /**
     * Every field keeps its Java default (0 or null) until a setter runs. Most setters are
     * package-private, so only this package fills an instance, while the getters are public.
     */
    private int mIndexId;
    private String mDeviceType;
    private String mSerialId;
    private int mUserId;
    private long mStartDate;
    private long mEndDate;
    private long mStartDateLocal;
    private long mEndDateLocal;
    private int mMeasurement;
    private int mExponent;
    private int mUnit;
    private String mTimeZone;
    private int mEquipmentId;
    private long mActualStartDate;
    /**
     * DividedVitalData型のListを格納する変数
     */
    private ArrayList<DividedVitalData> mDividedVitalDataList;
    /**
     * VitalDataのIndexIdを取得します。
     * @return VitalDataのIndexId を返します。
     */
    public int getIndexId() {
        return mIndexId;
    }
    /**
     * VitalDataのIndexIdを設定します。
     * @param indexId VitalDataのIndexIdに設定します。
     */
    void setIndexId(int indexId) {
        this.mIndexId = indexId;
    }
    /**
     * VitalDataのDeviceTypeを取得します。
     * @return VitalDataのDeviceTypeを返します。
     */
    public String getDeviceType() {
        return mDeviceType;
    }
    /**
     * VitalDataのDeviceTypeを設定します。
     * @param deviceType VitalDataのDeviceTypeに設定します。
     */
    void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }
    /**
     * VitalDataのSerialIdを取得します。
     * @return VitalDataのSerialIdを返します。
     */
    public String getSerialId() {
        return mSerialId;
    }
    /**
     * VitalDataのSerialIdを設定します。
     * @param serialId VitalDataのSerialIdに設定します。
     */
    void setSerialId(String serialId) {
        this.mSerialId = serialId;
    }
    /**
     * VitalDataのUserIdを取得します。
     * @return VitalDataのUserIdを返します
     */
    public int getUserId() {
        return mUserId;
    }
    /**
     * VitalDataのUserIdを設定します。
     * @param id VitalDataのUserIdに設定します
     */
    void setUserId(int id) {
        this.mUserId = id;
    }
    /**
     * VitalDataのStartDateを取得します。
     * @return VitalDataのStartDateを返します
     */
    public long getStartDate() {
        return mStartDate;
    }
    /**
     * VitalDataのStartDateを設定します。
     * @param startDate VitalDataのStartDateに設定します
     */
    void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }
    /**
     * タイムレンジデータ終了日時。
     * @return endDate 終了日時
     */
    public long getEndDate() {
        return mEndDate;
    }
    /**
     * タイムレンジデータ終了日時。
     * @param endDate 終了日時
     */
    void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    /** 開始日時（ローカル時刻） */
    public long getStartDateLocal() {
        return mStartDateLocal;
    }
    /** 開始日時（ローカル時刻） */
    void setStartDateLocal(long startDateLocal) {
        this.mStartDateLocal = startDateLocal;
    }

    /**
     * @return mEndDateLocal
     */
    public long getEndDateLocal() {
        return mEndDateLocal;
    }
    /**
     * @param endDateLocal セットする endDateLocal
     */
    void setEndDateLocal(long endDateLocal) {
        this.mEndDateLocal = endDateLocal;
    }
    /**
     * VitalDataのMeasurementを取得します。
     * @return VitalDataのMeasurementを返します
     */
    public int getMeasurement() {
        return mMeasurement;
    }
    /**
     * VitalDataのMeasurementを設定します。
     * @param measurement VitalDataのMeasurementに設定します
     */
    void setMeasurement(int measurement) {
        this.mMeasurement = measurement;
    }
    /**
     * VitalDataのExponentを取得します。
     * @return VitalDataのExponentを返します
     */
    public int getExponent() {
        return mExponent;
    }
    /**
     * VitalDataのExponentを設定します。
     * @param exponent VitalDataのExponentに設定します
     */
    void setExponent(int exponent) {
        this.mExponent = exponent;
    }
    /**
     * VitalDataのUnitを取得します。
     * @return VitalDataのUnitを返します
     */
    public int getUnit() {
        return mUnit;
    }
    /**
     * VitalDataのUnitを設定します。
     * @param unit VitalDataのUnitに設定します
     */
    void setUnit(int unit) {
        this.mUnit = unit;
    }
    /**
     * VitalDataのTimeZoneを取得します。
     * @return VitalDataのTimeZoneを返します
     */
    public String getTimeZone() {
        return mTimeZone;
    }
    /**
     * VitalDataのTimeZoneを設定します。
     * @param timeZoneId VitalDataのTimeZoneに設定します
     */
    void setTimeZone(String timeZoneId) {
        this.mTimeZone = timeZoneId;
    }
    /**
     * EquipmentIdを取得します。
     * @return EquipmentIdを返します
     */
    int getEquipmentId() {
        // Unlike the other getters, this one is readable only inside this package.
        return mEquipmentId;
    }
    /**
     * EquipmentIdを設定します。
     * @param equipmentId EquipmentIdに設定します
     */
    void setEquipmentId(int equipmentId) {
        this.mEquipmentId = equipmentId;
    }
    /**
     * 測定日付を取得
     * @return 測定日付
     */
    public long getActualStartDate() {
        return mActualStartDate;
    }
    /**
     * 測定日付を設定
     * @param actualStartDate 測定日付
     */
    public void setActualStartDate(long actualStartDate) {
        // This is the only scalar setter callable from outside the package.
        this.mActualStartDate = actualStartDate;
    }

    /**
     * 分割データを取得します。
     * @return 分割データ
     */
    public ArrayList<DividedVitalData> getDividedVitalData() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        // Returns null if no list has been set.
        return mDividedVitalDataList;
    }

    /**
     * 分割データを設定します。
     * @param mDividedVitalData 分割データ
     */
    public void setDevidedVitalData(ArrayList<DividedVitalData> mDividedVitalData) {
        // Keeps the caller's list by reference instead of copying it.
        this.mDividedVitalDataList = mDividedVitalData;
    }

    /**
     * 分割データのデータ有無を取得
     * @return true:分割データあり false:分割データなし
     */
    public boolean isTimeDivTable() {
        // A list must have been set before this is called. An empty list gives false.
        return this.getDividedVitalData().size() > 0;
    }
}
