package app.functions

/** Which addresses CapturingFunction kind 0 keeps, by family (the ordinals it switches on). */
class AddressFilter(val addressType: Family) {
    enum class Family { IPV4, IPV6, ANY }
}
