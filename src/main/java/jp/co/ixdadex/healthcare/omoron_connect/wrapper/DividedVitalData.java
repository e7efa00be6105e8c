package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

/**
 * 分割データ: one part of a VitalData, which keeps a list of them.
 */
public class DividedVitalData {
}
