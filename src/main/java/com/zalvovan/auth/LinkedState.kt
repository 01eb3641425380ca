package com.zalvovan.auth

/**
 * Whom a credential's channel account is linked to. The Unity side reads the ordinal.
 */
enum class LinkedState {
    Unknown,
    NotLinked,
    LinkedToCurrentPlayer,
    LinkedToOtherPlayer
}
