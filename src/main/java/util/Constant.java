/*
 * Integer codes that choose which screen SonActivity builds from its "code" extra. The values are
 * plain ids, neither contiguous nor in order down the class, and all 34 differ from one another.
 */
package util;

/**
 * The screen codes SonActivity builds its screen from (extra "code").
 */
public class Constant {
    /**
     * A new screen needs a number no entry uses. For example, 30 comes after 35 here, so check
     * every value and not just the last one.
     */
    public static final int Login = 1;
    public static final int ChangePassword = 2;
    public static final int UserInfo = 9;
    public static final int Rall = 12;
    public static final int Trace = 13;
    public static final int Track = 15;
    public static final int Rall_B = 16;
    public static final int SwitchMenu = 17;
    public static final int MessageList = 18;
    public static final int MessageParticulars = 19;
    public static final int Fortify = 26;
    public static final int ReportLoss_A = 27;
    public static final int FindCarNotice_A = 28;
    public static final int FindCarNotice_B = 35;
    public static final int ShopParticulars = 30;
    public static final int DeviceParticulars = 37;
    public static final int AddCar_A = 38;
    public static final int ReportLoss_C = 39;
    public static final int ReportLoss_G = 40;
    public static final int MyRepairList = 42;
    public static final int RepairListParticulars = 43;
    public static final int RepairMap = 45;
    public static final int RepairPay = 46;
    public static final int TcPay = 48;
    public static final int YueHistoryList = 49;
    public static final int RepairCancelMap = 50;
    public static final int TcHistoryList = 51;
    public static final int TimeList = 52;
    public static final int FastMaintainMap = 53;
    /**
     * TcHistoryList puts this code in its row-click Bundle.
     */
    public static final int TcMap = 54;
    public static final int AddDevice = 55;
    public static final int RepairMap1 = 56;
    public static final int FindCarNotice = 57;
    public static final int AboutUs = 58;
}
