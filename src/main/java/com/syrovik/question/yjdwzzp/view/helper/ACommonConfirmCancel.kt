package com.syrovik.question.yjdwzzp.view.helper

/**
 * What a dialog's confirm and cancel buttons do.
 */
abstract class ACommonConfirmCancel {

    open fun onConfirm() {}

    open fun onCancel() {}
}
