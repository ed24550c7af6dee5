/*
 * Lets the user compose a homework for a class and subject (title, description, due date, a submit
 * flag, image/PDF attachments and references) and posts it through a chain of server calls.
 * Choosing a class loads that class's subjects, and the subject reply's access level turns the
 * submit checkbox and the references button on or off. Posting runs addHomeWork first. Its success
 * stores homeWorkId and msg, then uploads any attachments through addHomeWorkFile, then sends any
 * references through addHomeworkReferences. Each step is started from the observer of the step
 * before it, and the screen finishes after the last step that applies.
 */
package com.selsatec.ikenTeacher.ui.homework

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.model.Classe
import com.selsatec.ikenTeacher.model.ReferenceResource
import com.selsatec.ikenTeacher.model.Subject
import com.selsatec.ikenTeacher.ui.homework.adapter.AddAttachmentFilesAdapter
import com.selsatec.ikenTeacher.ui.homework.adapter.AddAttachmentImageAdapter
import com.selsatec.ikenTeacher.ui.homework.adapter.ReferencesFilesAdapter
import com.selsatec.ikenTeacher.ui.liveclasses.adapter.ClassLiveClassSpinnerAdapter
import com.selsatec.ikenTeacher.ui.liveclasses.adapter.LiveClassSubjectSpinnerAdapter
import com.selsatec.ikenTeacher.viewmodel.HomeWorkViewModel
import com.selsatec.ikenTeacher.viewmodel.LiveClassesViewModel
import com.selsatec.ikenTeacher.viewmodel.ReferenceSearchViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import com.selsatec.ikenTeacher.widget.FileUtil
import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements TextWatcher so one afterTextChanged can control the post button for both the title
 * and the description fields.
 */
class AddHomeWorkActivity :
    BaseActivity(R.layout.activity_add_homework), TextWatcher {
    lateinit var liveClassesViewModel: LiveClassesViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel
    private lateinit var homeWorkViewModel: HomeWorkViewModel
    private var adSubjectAdapter: LiveClassSubjectSpinnerAdapter? = null
    private lateinit var referenceSearchViewModel: ReferenceSearchViewModel

    private lateinit var addAttachmentImageAdapter: AddAttachmentImageAdapter
    private lateinit var addAttachmentFilesAdapter: AddAttachmentFilesAdapter
    private lateinit var referencesFilesAdapter: ReferencesFilesAdapter
    private var spinnerAdapter: ClassLiveClassSpinnerAdapter? = null
    /**
     * Holds the due date and starts at the current moment. It is read both for the "dd MMM yyyy"
     * label and for the "yyyy-MM-dd" value sent to the server.
     */
    private var mCalender: Calendar = Calendar.getInstance()
    private val dateFormat = "dd MMM yyyy"
    /**
     * Server message from the addHomeWork success. It stays null until then and is shown in the
     * final toast after references or attachments are handled.
     */
    private var msg: String? = null
    private var alClasses = ArrayList<Classe>()
    /**
     * Stays 0 until addHomeWork succeeds. sendReferences reads it, so it must be set before that
     * method runs.
     */
    private var homeWorkId: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor(R.color.colorThemeWhite)
        setLightStatusBar()
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // Starts disabled and is enabled only when a subject reply reports an access level equal
        // to "premium".
        findViewById<AppCompatImageView>(R.id.imageViewAddRef).isEnabled = false
        findViewById<AppCompatTextView>(R.id.tvDate).text = SimpleDateFormat(
            dateFormat
        ).format(mCalender.timeInMillis)
        findViewById<CardView>(R.id.cdDate).setOnClickListener {
            val year = mCalender.get(Calendar.YEAR)
            val month = mCalender.get(Calendar.MONTH)
            // The dialog opens on the currently stored date, so reopening it shows the last
            // choice.
            val day = mCalender.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    mCalender.set(Calendar.YEAR, year)
                    mCalender.set(Calendar.MONTH, monthOfYear)
                    mCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    findViewById<AppCompatTextView>(R.id.tvDate).text = SimpleDateFormat(
                        dateFormat
                    ).format(mCalender.timeInMillis)
                },
                year,
                month,
                day
            )
            // Uses the current time as the lower bound, so days before today cannot be chosen.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()
            datePickerDialog.show()
        }
        referenceSearchViewModel = ViewModelProvider(this).get(ReferenceSearchViewModel::class.java)
        liveClassesViewModel = ViewModelProvider(this).get(LiveClassesViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)
        homeWorkViewModel = ViewModelProvider(this).get(HomeWorkViewModel::class.java)
        addAttachmentImageAdapter = AddAttachmentImageAdapter(this)
        addAttachmentFilesAdapter = AddAttachmentFilesAdapter(this)
        referencesFilesAdapter = ReferencesFilesAdapter(this)
        // The request is sent before the observer below is attached. The LiveData still delivers
        // the latest value once the observer is added.
        mUserDataViewModel.getUser()
        mUserDataViewModel.mUserData.observe(this, Observer { userData ->
            userData?.let {
                // classesInfo is a JSON string; the TypeToken keeps the generic ArrayList<Classe>
                // type for Gson.
                val listType: Type = object : TypeToken<ArrayList<Classe>>() {}.type
                alClasses =
                    Gson().fromJson(userData.classesInfo, listType)
                spinnerAdapter = ClassLiveClassSpinnerAdapter(this, alClasses)
                findViewById<AppCompatSpinner>(R.id.spClass).adapter = spinnerAdapter
                // Preselects the class whose classId matches the view model's classId. If none
                // matches, the spinner keeps its first item.
                for (i in 0 until alClasses.size) {
                    if (alClasses[i].classId == mUserDataViewModel.classId) {
                        findViewById<AppCompatSpinner>(R.id.spClass).setSelection(i)
                        break
                    }
                }
            }
        })
        findViewById<AppCompatSpinner>(R.id.spClass).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Each class selection asks for that class's subjects and shows loading.
                    // Nothing happens while the class adapter is still null.
                    spinnerAdapter?.let {
                        liveClassesViewModel.getSubjects((it.getItem(position) as Classe).classId)
                        showLoading()
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
        liveClassesViewModel.mSubjectsData.observe(this, Observer {
            // Loading is hidden for every outcome, including errors.
            hideLoading()
            when (it) {
                is Result.Success -> {
                    // A new subject adapter replaces the old one, so subjects from a previously
                    // chosen class are dropped.
                    adSubjectAdapter = LiveClassSubjectSpinnerAdapter(this, it.data.subjects)
                    findViewById<AppCompatSpinner>(R.id.spSubject).adapter = adSubjectAdapter
                    // The comparison ignores case, so "Premium" also counts. A null access level
                    // leaves the submit and reference controls as they were.
                    it.data.accessLevel?.let { accessLevel ->
                        val isPremium = accessLevel.equals("premium", true)
                        findViewById<AppCompatCheckBox>(R.id.chkSubmit).isEnabled = isPremium
                        findViewById<CardView>(R.id.cdSubmit).setCardBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                if (isPremium) R.color.white else R.color.greyBg
                            )
                        )
                        findViewById<AppCompatImageView>(R.id.imageViewAddRef).isEnabled = isPremium
                        findViewById<CardView>(R.id.cdReferences).setCardBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                if (isPremium) R.color.white else R.color.greyBg
                            )
                        )
                    }
                }
                is Result.Error -> {
                    makeException(it.code, it.message, findViewById<ConstraintLayout>(R.id.mainView))
                }
                else -> {}
            }
        })
        findViewById<AppCompatEditText>(R.id.edtTitle).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.edtDescription).addTextChangedListener(this)
        // Checks the total attachment size, then posts only when both spinners have items.
        // Otherwise the click does nothing.
        findViewById<AppCompatButton>(R.id.btnPost).setOnClickListener {
            // total attachment size in KB
            var filesLength = 0.0
            addAttachmentImageAdapter.getImages().forEach {
                // Integer division happens per file before the sum, so a 1500-byte file adds 1 KB
                // and a 1000-byte file adds 0.
                filesLength += (File(it).length() / 1024).toDouble()
            }
            addAttachmentFilesAdapter.getImages().forEach {
                filesLength += (File(it).length() / 1024).toDouble()
            }
            // The limit is 20000 KB. The message divides by 1000 and rounds, so 20480 KB is
            // reported as 20.
            if (filesLength > 20000) {
                val msg = StringBuilder()
                msg.append(getString(R.string.big_file))
                makeToast(String.format(msg.toString(), ((filesLength / 1000).roundToInt()).toString()))
            } else {
                if ((spinnerAdapter?.count ?: 0) > 0 && (adSubjectAdapter?.count ?: 0) > 0) {
                    // Disabled to stop a second post while the request is pending. The addHomeWork
                    // observer turns it back on for every outcome.
                    findViewById<AppCompatButton>(R.id.btnPost).isEnabled = false
                    homeWorkViewModel.addHomeWork(
                        (findViewById<AppCompatSpinner>(R.id.spClass).selectedItem as Classe).classId,
                        (findViewById<AppCompatSpinner>(R.id.spSubject).selectedItem as Subject).subjectId,
                        findViewById<AppCompatEditText>(R.id.edtTitle).text.toString(),
                        findViewById<AppCompatEditText>(R.id.edtDescription).text.toString(),
                        SimpleDateFormat(
                            "yyyy-MM-dd"
                        ).format(mCalender.time),
                        findViewById<AppCompatCheckBox>(R.id.chkSubmit).isChecked,
                        (addAttachmentImageAdapter.itemCount + addAttachmentFilesAdapter.itemCount)
                    )
                    showLoadingFeed(getString(R.string.send_your_homework))
                }
            }
        }
        homeWorkViewModel.mAddHomeWorkData.observe(this, Observer {
            hideLoading()
            // Re-enabled even on success, because a later step may still fail and leave the user
            // on this screen.
            findViewById<AppCompatButton>(R.id.btnPost).isEnabled = true
            when (it) {
                is Result.Success -> {
                    // A success without a homework object only hides loading and re-enables the
                    // button; the chain stops there.
                    it.data.homework?.let { dataHomework ->
                        msg = it.message
                        homeWorkId = dataHomework.homeworkId
                        // With no attachments the file upload is skipped and the chain goes
                        // straight to references, or finishes when there are none.
                        if (addAttachmentFilesAdapter.itemCount == 0 && addAttachmentImageAdapter.itemCount == 0) {
                            if (referencesFilesAdapter.getData().isNotEmpty()) {
                                sendReferences()
                            } else {
                                setResult(Activity.RESULT_OK)
                                makeToast(it.message)
                                finish()
                            }
                        } else {
                            // Uses the class currently selected in the spinner and the homework id
                            // that the server just returned.
                            homeWorkViewModel.addHomeWorkFile(
                                (findViewById<AppCompatSpinner>(R.id.spClass).selectedItem as Classe).classId,
                                dataHomework.homeworkId.toString(),
                                addAttachmentImageAdapter.getImages(),
                                addAttachmentFilesAdapter.getImages()
                            )
                            showLoadingFeed(getString(R.string.upload_your_attachments))
                        }
                    }
                }
                is Result.Error -> {
                    makeException(it.code, it.message, findViewById<ConstraintLayout>(R.id.mainView))
                }
                else -> {}
            }
        })
        // Both success kinds continue to references, and RESULT_OK is set first because the
        // homework already exists. On error the chain stops and the screen stays open.
        homeWorkViewModel.mAddHomeWorkFileData.observe(this, Observer {
            hideLoading()
            when (it) {
                is Result.Success<*> -> {
                    setResult(Activity.RESULT_OK)
                    sendReferences()
                }
                is Result.SuccessWithMessage<*> -> {
                    setResult(Activity.RESULT_OK)
                    sendReferences()
                }
                is Result.Error -> {
                    makeException(it.code, it.message, findViewById<ConstraintLayout>(R.id.mainView))
                }
                else -> {}
            }
        })
        // Last step of the chain: success shows the message saved from addHomeWork and closes with
        // RESULT_OK.
        homeWorkViewModel.mAddHomeWorkReferencesData.observe(this, Observer {
            hideLoading()
            when (it) {
                is Result.Success<*> -> {
                    setResult(Activity.RESULT_OK)
                    makeToast(msg)
                    finish()
                }
                is Result.SuccessWithMessage<*> -> {
                    setResult(Activity.RESULT_OK)
                    makeToast(msg)
                    finish()
                }
                is Result.Error -> {
                    makeException(it.code, it.message, findViewById<ConstraintLayout>(R.id.mainView))
                }
                else -> {}
            }
        })
        // Images scroll horizontally; files and references use vertical lists.
        findViewById<RecyclerView>(R.id.recyclerViewImage).layoutManager =
            LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )
        findViewById<RecyclerView>(R.id.recyclerViewImage).adapter =
            addAttachmentImageAdapter
        findViewById<RecyclerView>(R.id.recyclerViewFiles).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewFiles).adapter =
            addAttachmentFilesAdapter
        findViewById<RecyclerView>(R.id.recyclerViewReference).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewReference).adapter =
            referencesFilesAdapter
        findViewById<AppCompatImageView>(R.id.imageViewAdd).setOnClickListener {
            pickFileImageFromGallery()
        }
        // Passes the selected class id, subject id, class cms id and subject name to
        // ReferenceSearchFragment. The fragment is added to the back stack, so Back returns to
        // this form.
        findViewById<AppCompatImageView>(R.id.imageViewAddRef).setOnClickListener {
            val args = Bundle()

            val classId =
                (findViewById<AppCompatSpinner>(R.id.spClass).selectedItem as Classe).classId
            args.putInt("class_id", classId)
            val subjectId =
                (findViewById<AppCompatSpinner>(R.id.spSubject).selectedItem as Subject).subjectId
            args.putInt("subject_id", subjectId)
            val classCmsId =
                (findViewById<AppCompatSpinner>(R.id.spClass).selectedItem as Classe).cmsClassId
            args.putInt("class_cms_id", classCmsId)
            val subjectName =
                (findViewById<AppCompatSpinner>(R.id.spSubject).selectedItem as Subject).subjectName
            args.putString("subject_name", subjectName)
            val fragment = ReferenceSearchFragment()
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
        }
        // References picked in the fragment arrive through the shared ReferenceSearchViewModel and
        // are appended to the references list.
        referenceSearchViewModel.mSelectedReferenceSearchData.observe(
            this,
            Observer {
                if (it!=null) {
                    referencesFilesAdapter.addData(it as ArrayList<ReferenceResource>)
                }
            })
        // The value given on removal is written back to the shared selection LiveData, which also
        // sends it through the observer above into addData.
        referencesFilesAdapter.onRemoveClick = {
            referenceSearchViewModel.mSelectedReferenceSearchData.value = it
        }
    }

    override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * Enables posting only when both title and description are non-empty; a null text in either
     * field disables it.
     */
    override fun afterTextChanged(s: Editable?) {
        if (findViewById<AppCompatEditText>(R.id.edtTitle).text != null &&
            findViewById<AppCompatEditText>(R.id.edtDescription).text != null
        )
            findViewById<AppCompatButton>(R.id.btnPost).isEnabled =
                findViewById<AppCompatEditText>(R.id.edtTitle).text!!.isNotEmpty() && findViewById<AppCompatEditText>(
                    R.id.edtDescription
                ).text!!.isNotEmpty()
        else
            findViewById<AppCompatButton>(R.id.btnPost).isEnabled = false
    }

    private fun pickFileImageFromGallery() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        val mimeTypes =
            arrayOf("application/pdf", "image/*")
        chooseFile.type = "*/*"
        chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(chooseFile, 2008)
    }

    /**
     * Sorts a picked file into the image list or the file list, after resolving it to a file path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2008) {
                val uri = data?.data
                // A Uri that cannot be resolved to a path is ignored silently.
                val path = FileUtil.getInstance(this).getPath(uri) ?: return
                // The count check runs before adding, so a picked file is accepted while 10 or
                // fewer are present, allowing at most 11 in total.
                if (addAttachmentFilesAdapter.itemCount + addAttachmentImageAdapter.itemCount < 11) {
                    // A MIME type containing "image" (any case) goes to the image list. Anything
                    // else, including a null type, goes to the file list.
                    if (DownloadHelper.getMimeType(path, applicationContext)
                            ?.contains("image", true) == true
                    ) {
                        addAttachmentImageAdapter.addData(path)
                    } else {
                        addAttachmentFilesAdapter.addData(path)
                    }
                } else {
                    makeToast(getString(R.string.error_attachment))
                }
            }
        }
    }

    /**
     * Sends the selected references for homeWorkId, or closes the screen with the saved message
     * when there are none.
     */
    private fun sendReferences() {
        if (referencesFilesAdapter.getData().isNotEmpty()) {
            val arrayReference = JSONArray()
            // Builds one object per reference. For example, homework 42 with references 5 and 9
            // gives [{"homework_id":42,"resource_id":5},{"homework_id":42,"resource_id":9}].
            for (item in referencesFilesAdapter.getData()) {
                val objResource = JSONObject()
                objResource.put("homework_id", homeWorkId)
                objResource.put("resource_id", item.resourceId)
                arrayReference.put(objResource)
            }
            homeWorkViewModel.addHomeworkReferences(
                arrayReference.toString(),
                homeWorkId
            )
            showLoadingFeed(getString(R.string.send_your_reference))
        } else {
            // Reached after attachments upload with no references chosen; RESULT_OK was already
            // set by the file observer.
            makeToast(msg)
            finish()
        }
    }
}
