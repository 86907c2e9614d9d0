package com.alverel.ipxdroid.data.model

/**
 * 通讯录联系人数据模型
 * 线程安全说明：只包含不可变字段，线程安全
 *
 * @property id 联系人ID
 * @property name 联系人名称
 * @property phoneNumber 电话号码
 * @property photoUri 头像URI（可选）
 */
data class PhoneContact(
    val id: String,
    val name: String,
    val phoneNumber: String,
    val photoUri: String? = null
)
