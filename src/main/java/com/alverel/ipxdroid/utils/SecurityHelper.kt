/*
 * Digit and string helpers built on fixed arithmetic: a check digit over a digit string, random
 * codes drawn from fixed alphabets, and a password derived from a code and an extension. Each
 * method is stateless and independent, and several throw on input of the wrong length or on
 * non-digit characters.
 */
package com.alverel.ipxdroid.utils

import java.security.SecureRandom
import java.util.Date

class SecurityHelper {
    fun getCheckSumCode(strSecurity: String): String {
        var strCheckSum = "318318318318318"
        var iVal1 = 0
        var iVal2 = 0
        // Each digit is multiplied by the weight-string digit at the same position. Since the
        // weight string has 15 characters and the second loop needs ten digits after index 5, only
        // exactly 15 digits work; otherwise this throws.
        for (iLoop1 in 0 until strSecurity.length) {
            val strA = strSecurity.substring(iLoop1, iLoop1 + 1)
            val strB = strCheckSum.substring(iLoop1, iLoop1 + 1)
            iVal1 += Integer.valueOf(strA) * Integer.valueOf(strB)
        }
        var strStep1 = iVal1.toString()
        strStep1 = strStep1.substring(strStep1.length - 1, strStep1.length)
        val strA = strSecurity.substring(5)
        var n = 9
        // Digits 6 to 15 get the weights 9 down to 0.
        for (iLoop2 in 0..9) {
            val strB = strA.substring(iLoop2, iLoop2 + 1)
            iVal2 += Integer.valueOf(strB) * n
            n--
        }
        var strStep2 = iVal2.toString()
        strStep2 = strStep2.substring(strStep2.length - 1, strStep2.length)
        var strStep3 = (Integer.valueOf(strStep1) + Integer.valueOf(strStep2)).toString()
        // Only the last digit of the sum is kept: step values 7 and 8 give 15, so the method
        // returns "5".
        strStep3 = strStep3.substring(strStep3.length - 1, strStep3.length)
        return strStep3
    }

    fun createRandomCode(charCount: Int, codeCount: Int, extCount: Int, seed: Int = 0): String {
        val allChar = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,0,1,2,3,4,5,6,7,8,9,!,@,#,$,%,^,&,*"
        val allCharArray = allChar.split(",").toTypedArray()

        var randomCode = ""
        val rand = SecureRandom()
        rand.setSeed(Date().time + seed)
        for (i in 0 until charCount) {
            // The first charCount characters come only from the first 52 entries, which are the
            // letters.
            randomCode += allCharArray[rand.nextInt(52)]
        }
        // The tail length is codeCount plus a random value from 0 to extCount, and extCount must
        // be at least 0 for nextInt. Its characters come from all 70 entries, which add digits and
        // symbols.
        val i = rand.nextInt(extCount + 1) + codeCount
        for (ii in 0 until i) {
            randomCode += allCharArray[rand.nextInt(70)]
        }
        return randomCode
    }

    fun createRandomDigit(codeCount: Int, seed: Int = 0): String {
        val allChar = "1,2,3,4,5,6,7,8,9,0"
        val allCharArray = allChar.split(",").toTypedArray()

        var randomCode = ""
        val rand = SecureRandom()
        rand.setSeed(Date().time + seed)
        for (i in 0 until codeCount) {
            randomCode += allCharArray[rand.nextInt(10)]
        }
        return randomCode
    }

    fun getPassword(code: String, exten: String): String {
        val randArray = arrayOf(".", "*", "[", "]", ":", "!", "@", "#", "-", ".")

        var l_iExt = 0
        for (iLoop1 in 0 until exten.length) {
            val s = exten.substring(iLoop1, iLoop1 + 1)
            l_iExt += Integer.valueOf(s)
        }
        val l_iPointer = l_iExt % 2
        var pwd = ""
        var i = l_iPointer
        // Takes four characters at offsets p, p+2, p+4 and p+6, so code needs at least p+7
        // characters. With exten "101" (sum 2, p=0), code "12345678" gives "1357".
        while (i < l_iPointer + 8) {
            val s = code.substring(i, i + 1)
            pwd += s
            ++i
            ++i
        }
        var s = pwd.substring(pwd.length - 1, pwd.length)
        // The last taken character must be a digit to index the array; from the example, "7"
        // appends "#" and the result is "1357#".
        pwd += randArray[Integer.valueOf(s)]
        return pwd
    }
}
