/*
 * Validates, formats and masks strings: checks for an 11-digit number of 1 then 3–9, tests the
 * first character for an ASCII letter, prints a Double without exponent or trailing zeros, and
 * hides a phone number's middle four digits.
 */
package com.seldato.common.utils

import android.text.TextUtils
import java.math.BigDecimal

object RegexUtil {
    
    /*
     *验证手机格式
     */
    fun isPhoneNumber(phone: String?): Boolean {
        //"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
        val regex = "[1][3456789]\\d{9}"
        return phone != null && phone.length == 11 && phone.matches((regex).toRegex())
    }

    /**
     * 判斷是否为字母
     */
    fun isLetter(fstrData: String): Boolean {
        // The caller must pass a non-empty string, since index 0 is read directly.
        val charAt = fstrData[0]
        return charAt in 'a'..'z' || charAt in 'A'..'Z'
    }

    /**
     * 将利率转为去掉末尾多余0的普通数字字符串
     */
    fun convertRate2Decimal(rate: Double): String {
        // For example, 1.0E-5 becomes "0.00001".
        return BigDecimal(rate.toString()).stripTrailingZeros().toPlainString()
    }

    fun safePhoneNumber(phone: String?): String {
        if (TextUtils.isEmpty(phone)) {
            return ""
        }
        // For example, "13812345678" becomes "138****5678"; the input needs at least 11
        // characters.
        return "${phone?.substring(0, 3)}****${phone?.substring(7, 11)}"
    }
}
