package com.syrovik.question.yjdwzzp.view.helper

/**
 * What the mode dialog does: onConfirm for day mode, onCancel for night mode.
 */
abstract class ACommonConfirmMode : ACommonConfirmCancel()
