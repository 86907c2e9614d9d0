package com.alverel.ipxdroid.data.model

/**
 * 注册请求数据
 */
data class RegisterData(
    var imsi: String = "",
    var imei: String = "",
    var security: String = "",   // 密钥
    var accountId: String = "",
    var companyName: String = "",   // 所属单位名称
    var subscriberId: String = "",
    var location: String = "",
    var extenNo: String = "",
    var extenType: String = "",
    var extenUser: String = "",
    var sipUserName: String = "",
    var sipServer: String = "",
    var sipPort: String = "",
    var sipRefreshInterval: Int = 30,
    var sipTransType: Int = 0,
    var sipSrtpType: Int = 0,
    var userDomain: String = "",
    var userAuthName: String = "",
    var stunServer: String = "",
    var stunPort: String = "3478",
    var permissionContacts: Int = 1,
    var doNotDisturb: Int = 0,
    /** SIP 密码 */
    var sipPassword: String = ""
)
