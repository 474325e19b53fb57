/*
 * Holds the process-wide shared values: intent actions for fingerprint info, fingerprint capture
 * and face capture, request codes that tell activity results apart, permission codes, and the
 * extra names screens use to pass values through intent bundles. Every property is a var, so any
 * reassignment is seen by every later reader.
 */
package com.lordafen.aepssdk.util

object Constants {

    var CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO"
    var CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE"
    var CUSTOM_ACTION_CAPTURE_FACE = "in.gov.uidai.rdservice.face.CAPTURE"

    var PID_OPTIONS = "PID_OPTIONS"

    /**
     * Each request code here differs from the others, so a result handler can tell requests apart
     * by code alone, e.g. 11203 can only be AUTH_TXN_REQUEST.
     */
    var FINGER_SCAN_REQUEST = 10201

    var SCAN_INFO_REQUEST = 11201
    var SCAN_CAPTURE_REQUEST = 11202
    var AUTH_TXN_REQUEST = 11203
    var CAPTURE_DATA_REQUEST = 11204

    var LOCATION_PERMISSION_CODE = 310
    @JvmField var GPS_REQUEST = 312

    /**
     * Extra names for values passed between screens; the sending and receiving screens must use
     * the same key, or the receiver reads nothing.
     */
    object INTENTS {
        var MINI_STATEMENT_DATA = "mini_statement_data"
        var ACTION = "action"
        var MESSAGE = "message"
        var PRINT_ACTION = "print_action"
        var HAS_ACTIONS = "has_extra_action"
        var PDF_ACTION = "pdf_action"
        var OK_BUTTON_TEXT = "ok_button_text"

        var SELECTED_DEVICE = "deviceName"
        var SELECTED_MODE = "selectedMode"
        var SELECTED_BANK = "selectedBank"
        var SELECTED_ACTION = "selectedAction"
        var CUSTOMER_MOBILE = "customerMobile"
        var CUSTOMER_AADHAR = "customerAadhar"
        var ENTERED_AMOUNT = "enteredAmount"
        var NEED_TO_CHECK_TXN_2FA = "needToCheckTransaction2fa"
        var TRANSACTION_TYPE = "transactionType"

        var PROCESS_SUCCESS_MESSAGE = "processSuccessMessage"
        var PROCESS_CANCEL_MESSAGE = "processCancelMessage"
        var PROCESS_TRANSACTION_TYPE = "processTransactionType"

        var AUTH_SP_KEY = "authSpKey"
        var AUTH_2FA_TYPE = "auth2faType"
        var AUTH_BANK_IIN = "authBankIIN"
        var AUTH_ENABLE_SP_KEY_SELECTION = "enableSpKeySelection"

        var TXN_AUTH_STATUS = "txnAuthIsSuccess"
        var TXN_2FA_ID = "txnId2fa"

        var CAPTURE_DATA_STATUS = "captureDataStatus"
        var CAPTURE_DATA = "captureData"
        var CAPTURE_TYPE = "captureType"

        var DEVICE_LIST = "deviceList"
    }
}
