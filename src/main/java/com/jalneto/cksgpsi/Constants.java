/*
 * Holds fixed values shared by the app: the web page addresses for the hourly PM2.5 and PSI
 * readings, and a network connection timeout that is given in milliseconds, so 10000 here means
 * ten seconds.
 */
package com.jalneto.cksgpsi;

/**
 * This class contains some constants used by the application
 */
public class Constants {
    public static final String URL_PM25 = "http://www.nea.gov.sg/anti-pollution-radiation-protection/air-pollution-control/psi/1-hr-pm2-5-readings";
    public static final String URL_24HRPSI = "http://www.nea.gov.sg/anti-pollution-radiation-protection/air-pollution-control/psi/psi-readings-over-the-last-24-hours";
    public static final String URL_3HRPSI = "http://www.nea.gov.sg/anti-pollution-radiation-protection/air-pollution-control/psi/psi-readings-over-the-last-24-hours";
    public static final int CONNECTION_TIMEOUT = 10000; // 10 seconds
}
