/*
 * Groups one day's readings into four fixed slots: morning 1, morning 2, evening 1 and evening 2.
 * Each slot has a registered time, a contraction value, an expansion value and a pulse. The class
 * has no Gson annotations and no validation. Every field is a primitive with a plain getter and
 * setter, so a slot that was never filled reads back as 0, not the -1 that BloodPressure returns.
 */
package clouds.inc.jp.bpvdiary.models;

public class DailyBloodPressureInfo {
	/**
	 * A day-level value shared by all four slots; as with the per-slot times, its unit is left to
	 * callers.
	 */
	private long mRegisteredDate;
	/**
	 * The fields below repeat in the same order for each slot: the registered time as a long, then
	 * contraction, expansion and pulse as ints.
	 */
	private long mMorning1RegisteredTime;

	private int mMorning1Contraction;
	private int mMorning1Expansion;
	private int mMorning1Pulse;

	/**
	 * This is the second morning slot. Because 0 is also the default, a caller cannot tell from
	 * this object alone whether the slot was recorded.
	 */
	private long mMorning2RegisteredTime;

	private int mMorning2Contraction;
	private int mMorning2Expansion;

	private int mMorning2Pulse;

	/**
	 * The first evening slot, laid out like the morning ones.
	 */
	private long mEvening1RegisteredTime;

	private int mEvening1Contraction;
	private int mEvening1Expansion;

	private int mEvening1Pulse;

	/**
	 * The second evening slot. With it the class holds exactly four readings per day and has no
	 * field for a fifth.
	 */
	private long mEvening2RegisteredTime;

	private int mEvening2Contraction;
	private int mEvening2Expansion;

	private int mEvening2Pulse;

	public long getRegisteredDate() {
		return mRegisteredDate;
	}

	/**
	 * Setters store their argument as given, including zero or negative values.
	 */
	public void setRegisteredDate( long registeredDate ) {
		this.mRegisteredDate = registeredDate;
	}

	public long getMorning1RegisteredTime() {
		return mMorning1RegisteredTime;
	}

	public void setMorning1RegisteredTime( long morning1RegisteredTime ) {
		this.mMorning1RegisteredTime = morning1RegisteredTime;
	}

	public int getMorning1Contraction() {
		return mMorning1Contraction;
	}

	/**
	 * Each value is written on its own; setting a contraction does not touch the matching
	 * expansion or pulse.
	 */
	public void setMorning1Contraction( int morning1Contraction ) {
		this.mMorning1Contraction = morning1Contraction;
	}

	public int getMorning1Expansion() {
		return mMorning1Expansion;
	}

	public void setMorning1Expansion( int morning1Expansion ) {
		this.mMorning1Expansion = morning1Expansion;
	}

	public int getMorning1Pulse() {
		return mMorning1Pulse;
	}

	public void setMorning1Pulse( int morning1Pulse ) {
		this.mMorning1Pulse = morning1Pulse;
	}

	public long getMorning2RegisteredTime() {
		return mMorning2RegisteredTime;
	}

	public void setMorning2RegisteredTime( long morning2RegisteredTime ) {
		this.mMorning2RegisteredTime = morning2RegisteredTime;
	}

	public int getMorning2Contraction() {
		return mMorning2Contraction;
	}

	public void setMorning2Contraction( int morning2Contraction ) {
		this.mMorning2Contraction = morning2Contraction;
	}

	public int getMorning2Expansion() {
		return mMorning2Expansion;
	}

	public void setMorning2Expansion( int morning2Expansion ) {
		this.mMorning2Expansion = morning2Expansion;
	}

	public int getMorning2Pulse() {
		return mMorning2Pulse;
	}

	public void setMorning2Pulse( int morning2Pulse ) {
		this.mMorning2Pulse = morning2Pulse;
	}

	public long getEvening1RegisteredTime() {
		return mEvening1RegisteredTime;
	}

	public void setEvening1RegisteredTime( long evening1RegisteredTime ) {
		this.mEvening1RegisteredTime = evening1RegisteredTime;
	}

	public int getEvening1Contraction() {
		return mEvening1Contraction;
	}

	public void setEvening1Contraction( int evening1Contraction ) {
		this.mEvening1Contraction = evening1Contraction;
	}

	public int getEvening1Expansion() {
		return mEvening1Expansion;
	}

	public void setEvening1Expansion( int evening1Expansion ) {
		this.mEvening1Expansion = evening1Expansion;
	}

	public int getEvening1Pulse() {
		return mEvening1Pulse;
	}

	public void setEvening1Pulse( int evening1Pulse ) {
		this.mEvening1Pulse = evening1Pulse;
	}

	public long getEvening2RegisteredTime() {
		return mEvening2RegisteredTime;
	}

	public void setEvening2RegisteredTime( long evening2RegisteredTime ) {
		this.mEvening2RegisteredTime = evening2RegisteredTime;
	}

	public int getEvening2Contraction() {
		return mEvening2Contraction;
	}

	public void setEvening2Contraction( int evening2Contraction ) {
		this.mEvening2Contraction = evening2Contraction;
	}

	public int getEvening2Expansion() {
		return mEvening2Expansion;
	}

	public void setEvening2Expansion( int evening2Expansion ) {
		this.mEvening2Expansion = evening2Expansion;
	}

	public int getEvening2Pulse() {
		return mEvening2Pulse;
	}

	public void setEvening2Pulse( int evening2Pulse ) {
		this.mEvening2Pulse = evening2Pulse;
	}
}
