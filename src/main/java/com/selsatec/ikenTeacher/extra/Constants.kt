/*
 * Shared constants for the app: string keys, file-type labels, small integer type codes, and
 * numeric result codes. Two mutable vars also live here as process-wide state. DownloadHelper uses
 * IMAGES, VIDEOS and OTHER_FILES as folder names under its download directory.
 */
package com.selsatec.ikenTeacher.extra

object Constants {

    const val STUDENTID = "student_id"
    const val HOMEWORKID = "homework_id"
    const val IMAGE = "Image"
    const val IMAGES = "Images"
    const val VIDEOS = "Video"
    const val VIDEO = "Video"
    const val OTHER = "Other"
    /**
     * Mutable and global, starting at 0; every reader in the process sees the last value written.
     */
    var VIEW_HEIGHT = 0


    /**
     * Each type code is one more than the one before it, giving 0 through 4. Inserting a code in
     * the middle shifts every later value.
     */
    const val TYPE_BASE = 0
    const val TYPE_CMS = TYPE_BASE + 1
    const val TYPE_SCHOOL = TYPE_CMS + 1
    const val TYPE_STUDENT = TYPE_SCHOOL + 1
    const val TYPE_LOG = TYPE_STUDENT + 1


    const val CLASS_ID="class_id"
    const val SUBJECT_ID="subject_id"
    const val SUBJECT_NAME="subject_name"
    const val CLASS_CMS_ID ="class_cms_id"
    const val CHILD ="child"
    const val TYPE_PERFORMANCE ="performance"
    const val TYPE_PROGRESS ="progress"
    const val MOBILE_NUMBER ="mobileNumber"
    const val PASSWORD ="password"
    const val OTHER_FILES ="Other Files"
    const val RESOURCE_NAME ="resourceName"
    const val IMAGE_POSITION ="imagePosition"
    const val DATA_ITEM ="dataItem"
    const val IS_DOWNLOAD ="isDownload"
    const val TEACHER ="teacher"
    const val LAST_LOGIN ="lastLogin"



    // API return codes
    const val NOT_FOUND = 404
    const val INVALID_REQUEST = 422
    const val TRY_AGAIN = 400


    const val SESSION_EXPIRE = 401
    const val NO_INTERNET = 502

    const val REFRESH="Refresh"
    const val HAS_PASSWORD = "hasPassword"

    /**
     * Mutable and process-wide, starting at -1L; it is not reset here.
     */
    var OPEN_CHAT_ID =-1L

}
