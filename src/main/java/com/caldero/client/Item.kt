package com.caldero.client

// One NTP server
data class Item(val host: String, val port: Int = 123)
