/*
 * Bottom sheet offering three profile-photo actions: remove, gallery and camera. Each option
 * dismisses the sheet and then calls the matching ChooseProfile method on the host, if one was
 * supplied.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selsatec.ikenTeacher.R

// The default lets the system recreate the sheet (rotation, process restore); a recreated sheet has
// no host callback, so its options only close it.
class ChooseProfileOptionBottomSheet(private var chooseProfile: ChooseProfile? = null) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is built, which is why it runs
        // in onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // Back or an outside tap closes the sheet without any callback.
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.choose_profile_option_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val linearRemove = view.findViewById<LinearLayout>(R.id.linearRemove)
        val linearGallery = view.findViewById<LinearLayout>(R.id.linearGallery)
        val linearCamera = view.findViewById<LinearLayout>(R.id.linearCamera)

        // The sheet is dismissed before the callback runs, so the host acts after the sheet starts
        // closing.
        linearRemove.setOnClickListener {
            dismiss()
            chooseProfile?.removeProfile()
        }

        linearGallery.setOnClickListener {
            dismiss()
            chooseProfile?.picGallery()
        }

        linearCamera.setOnClickListener {
            dismiss()
            chooseProfile?.picCamera()
        }

    }

    interface ChooseProfile {
        fun removeProfile()
        fun picGallery()
        fun picCamera()
    }
}
