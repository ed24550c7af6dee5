package com.selsatec.ikenTeacher.extensions

import android.view.View

/**
 * The setters the screens call for the snack bar's anchor view and visibility callback.
 */
fun setMainSnackView(view: View) {
    mainSnackView = view
}

@JvmName("setMainSnackViewOf")
fun View.setMainSnackView() {
    mainSnackView = this
}

fun setOnSnackBarCallback(callback: (Boolean) -> Unit) {
    onSnackBarCallback = callback
}
