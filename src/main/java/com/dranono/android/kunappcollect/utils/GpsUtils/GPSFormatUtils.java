/*
 * Converts coordinates between decimal degrees and degree-minute-second forms: plain text, a
 * string array, EXIF-style rational strings, and parsing back from prime-mark text or a compact
 * seven-digit string. The decimal-to-DMS methods split the number's decimal text at the point and
 * multiply the fraction by 60 twice. convertToSexagesimal instead works numerically through
 * getdPoint. The methods are static and keep no state.
 */
package com.dranono.android.kunappcollect.utils.GpsUtils;

import com.dranono.android.kunappcollect.utils.CommonUtils;

import java.math.BigDecimal;

public class GPSFormatUtils {
    /**
     * @param ddNumber 坐标值
     * @方法功能 :  十进制转换为度分秒字符串
     */
    public static String DDtoDMS(Double ddNumber) {


        // Degrees are the integer text before the point, sign included, and the fraction text is
        // turned back into a number. Example: 116.5 gives minutes 30.0, so min0 is "30" and
        // seconds are 0.00, and the result is 116°30'0.00''.
        String[] splitStr = ddNumber.toString().split("[.]");
        String degrees = splitStr[0];
        Double min = Double.parseDouble("0." + splitStr[1]) * 60;
        String[] minArr1 = BigDecimal.valueOf(min).toPlainString().split("[.]");
        String min0 = minArr1[0];
        String min1 = minArr1[1];
        Double sec = Double.parseDouble("0." + min1) * 60;
        sec.toString().split("[.]");
        BigDecimal b = new BigDecimal(sec.toString());
        String f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        // Seconds such as 59.996 would round up to 60.00; rounding down instead gives 59.99, so
        // the seconds field stays below 60.
        if (f1.equals("60.00")) {
            f1 = b.setScale(2, BigDecimal.ROUND_DOWN).toString();
        }

        return degrees + "°" + min0 + "'" + f1 + "''";
    }

    /**
     * 返回度分秒
     */
    public static String[] DDtoDMSArray(Double ddNumber) {
        // Same steps as DDtoDMS, but degrees, minutes and seconds come back as three strings, e.g.
        // {"116", "30", "0.00"} for 116.5.
        String[] degreeArray = new String[3];
        String[] splitStr = ddNumber.toString().split("[.]");
        String degrees = splitStr[0];
        Double min = Double.parseDouble("0." + splitStr[1]) * 60;
        String[] minArr1 = BigDecimal.valueOf(min).toPlainString().split("[.]");
        String min0 = minArr1[0];
        String min1 = minArr1[1];
        Double sec = Double.parseDouble("0." + min1) * 60;
        sec.toString().split("[.]");
        BigDecimal b = new BigDecimal(sec.toString());
        String f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (f1.equals("60.00")) {
            f1 = b.setScale(2, BigDecimal.ROUND_DOWN).toString();
        }

        degreeArray[0] = degrees;
        degreeArray[1] = min0;
        degreeArray[2] = f1;
        return degreeArray;
    }

    /**
     * @param ddNumber 坐标值
     * @方法功能 :  十进制转换 EXIF用DMS 度分秒方法，返回解析数据，保存到图片上
     */
    public static String DDtoDMS_photo(Double ddNumber) {

        /*exif格式*/
        String[] splitStr = ddNumber.toString().split("[.]");
        String degrees = splitStr[0];
        Double min = Double.parseDouble("0." + splitStr[1]) * 60;
        String[] minArr1 = BigDecimal.valueOf(min).toPlainString().split("[.]");
        String min0 = minArr1[0];
        String min1 = minArr1[1];
        // Seconds are scaled by 10000 and only the integer text is kept, so a seconds value of
        // 12.5 becomes 125000/10000 and digits past four decimals are cut off, not rounded.
        Double sec = Double.parseDouble("0." + min1) * 60 * 10000;
        String[] secArr1 = sec.toString().split("[.]");
        String sec0 = secArr1[0];

        return degrees + "/1," + min0 + "/1," + sec0 + "/10000";
    }


    /**
     * Returns the fractional part of x by subtracting its int part in BigDecimal, then narrows it
     * to float precision; getdPoint(116.5) is 0.5.
     */
    private static double getdPoint(double x) {
        String s = Double.toString(x);
        BigDecimal b1 = new BigDecimal(s);
        String ss = Integer.toString((int) x);
        BigDecimal b2 = new BigDecimal(ss);
        return b1.subtract(b2).floatValue();
    }


    /**
     * 十进制格式转为“度分秒”格式值
     *
     * @param decimalDegreesStr dd Decimal Degree
     * @return 度/1,分/1,秒/1 格式值
     */
    public static String convertToSexagesimal(String decimalDegreesStr) {

        double decimalDegrees = Double.parseDouble(decimalDegreesStr);

        // Works on the absolute value and puts the sign back on the degrees only. Example:
        // "-116.5" gives du 116, fen 30 and miao 0.0, so the result is "-116/1,30/1,0.0/1".
        int du = (int) Math.floor(Math.abs(decimalDegrees));
        double dPoint = getdPoint(Math.abs(decimalDegrees));
        dPoint = dPoint * 60;
        int fen = (int) Math.floor(dPoint);
        double miao = getdPoint(dPoint);
        miao = miao * 60;
        if (decimalDegrees < 0) {
            return "-" + du + "/1" + "," + fen + "/1" + "," + miao + "/1";
        }
        return du + "/1" + "," + fen + "/1" + "," + miao + "/1";
    }

    /**
     * 度分秒格式值转为十进制格式值
     *
     * @param dms Degree° Minute’ Second”
     * @return 十进制格式数
     */
    public static double DMStoDD(String dms) {

        double res = 0.0;
        // Only the Unicode prime ′ and double prime ″ are accepted, not the ASCII quotes DDtoDMS
        // writes; input without all three marks returns 0.0.
        if (dms.contains("°") && dms.contains("′") && dms.contains("″")) {
            String[] ss = {"°", "′", "″"};
            String du = dms.substring(0, dms.indexOf(ss[0]));
            // If CommonUtils.isNumber rejects the degree text, degrees stay 0 and only the minutes
            // and seconds are added.
            if (CommonUtils.isNumber(du)) {
                res = Double.parseDouble(du);
            }
            double fenTd = Double.parseDouble(dms.substring(dms.indexOf(ss[0]) + 1, dms.indexOf(ss[1])));
            double miaoTd = Double.parseDouble(dms.substring(dms.indexOf(ss[1]) + 1, dms.indexOf(ss[2])));
            double fenDu = miaoTd / 60;
            double fen = fenTd + fenDu;
            double duFraction = fen / 60;
            // The fraction is added to the magnitude so the sign is kept. Example: "-116°30′36″"
            // with accepted degrees gives 36/60 = 0.6, minutes 30.6, fraction 0.51 and the result
            // -116.51.
            if (res < 0) {
                res = -(Math.abs(res) + duFraction);
            } else {
                res = res + duFraction;
            }
        }
        return res;
    }

    /**
     * 紧凑的度分秒格式值（dddmmss）转为十进制格式值
     *
     * @param dms 度(3位)分(2位)秒(2位)
     * @return 十进制格式数
     */
    public static double DuFenMiaoToLon(String dms) {
        double res = 0.0;
        // Fixed positions: three degree digits, two minute digits and two second digits, so the
        // string needs at least seven characters. Example: "1163036" gives 116 + 30.6/60 = 116.51.
        res = Double.parseDouble(dms.substring(0, 3));
        double fenTd = Double.parseDouble(dms.substring(3, 5));
        double miaoTd = Double.parseDouble(dms.substring(5, 7));
        double fenDu = miaoTd / 60;
        double fen = fenTd + fenDu;
        double duFraction = fen / 60;
        if (res < 0) {
            res = -(Math.abs(res) + duFraction);
        } else {
            res = res + duFraction;
        }
        return res;
    }


}
