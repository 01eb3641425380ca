package com.zalvovan.uiview

/**
 * Hears the end of the terms screens (TermsOfService.show(listener), show(termsCode, listener)):
 * resultCode 0 once the user's agreements are recorded, else one of the failures below.
 */
interface TermsListener {
    fun onResult(resultCode: Int, resultMessage: String)

    companion object {
        val RESULT_SUCCESS = Pair(0, "Success")
        val RESULT_FAILED_NO_ACTIVITY = Pair(-5101001, "Activity is null")
        val RESULT_FAILED_NOT_SIGNED_IN = Pair(-5101002, "Not signed in")
        val RESULT_FAILED_NETWORK = Pair(-5101003, "Terms server error")
        val RESULT_FAILED_TERMS_CODE_EMPTY = Pair(-5101004, "termsCode is empty")
        val RESULT_FAILED_TERMS_CODE_NOT_FOUND = Pair(-5101005, "termsCode is not found")
    }
}
