/*
 * Shows a teacher's chat screen with three tabs that share one RecyclerView, swapping between the
 * contacts, conversations and requests adapters. On start it reads the user's classes to find the
 * current class name, then asks ChatViewModel for contacts, conversations and requests. Each
 * result fills its adapter or goes to makeException. Server conversations and tapped contacts are
 * written as ChildTeacherDataItem rows, and the offline list is reloaded 200 ms later; that list,
 * filtered by class, fills the conversations tab and opens ChatActivity for a just-tapped contact.
 * A shared refresh flag, raised after a request is accepted or rejected, reloads every list.
 */
package com.selsatec.ikenTeacher.ui.chat

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseFragment
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.ChatConversationsModel
import com.selsatec.ikenTeacher.model.Classe
import com.selsatec.ikenTeacher.model.Parents
import com.selsatec.ikenTeacher.model.Student
import com.selsatec.ikenTeacher.ui.chat.adapter.ChatContactsAdapter
import com.selsatec.ikenTeacher.ui.chat.adapter.ChatConversationsAdapter
import com.selsatec.ikenTeacher.ui.chat.adapter.ChatRequestAdapter
import com.selsatec.ikenTeacher.viewmodel.ChatViewModel
import com.selsatec.ikenTeacher.viewmodel.RefreshViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import com.selsatec.ikenTeacher.widget.BaseRecyclerView

class ChatFragment : BaseFragment(){
    /**
     * Classes parsed from the user's classesInfo JSON, kept so the refresh observer can look up
     * mClassName again without refetching the user.
     */
    private var alClasses: ArrayList<Classe> = arrayListOf()
    /**
     * clickUserOne and clickUserTwo hold the user pair of the contact just tapped, and 0 means
     * nothing is waiting to open. When the offline list next holds a row with both ids,
     * ChatActivity opens for it and both reset to 0.
     */
    private var clickUserOne: Long = 0
    private var clickUserTwo: Long = 0
    private lateinit var adChatRequest: ChatRequestAdapter
    private lateinit var adChatContacts: ChatContactsAdapter
    private lateinit var adChatConversations: ChatConversationsAdapter
    private lateinit var mChatViewModel: ChatViewModel
    private lateinit var mRefreshViewModel: RefreshViewModel
    /**
     * Name of the class whose id matches mUserDataViewModel.classId, passed to every adapter's
     * addData; it stays empty until user data arrives.
     */
    private var mClassName = ""
    private lateinit var mUserDataViewModel: UserDataViewModel

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_chat
    }

    override fun populateUI(rootView: View, savedInstanceState: Bundle?) {
        mBaseContext.pushScreenViewEvent("Chat")
        // ChatViewModel is scoped to this fragment, while RefreshViewModel and UserDataViewModel
        // are scoped to mBaseContext, so their LiveData is shared with anything else using that
        // owner.
        mChatViewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        mRefreshViewModel = ViewModelProvider(mBaseContext).get(RefreshViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(mBaseContext).get(UserDataViewModel::class.java)
        // Tabs
        requireView().findViewById<TabLayout>(R.id.tabLayoutChat).addTab(requireView().findViewById<TabLayout>(
            R.id.tabLayoutChat).newTab().setText(mBaseContext.getString(R.string.contacts)))
        // Tabs are added in the order contacts, conversations, requests, giving positions 0, 1 and
        // 2, which the when in onTabSelected maps to adapters.
        requireView().findViewById<TabLayout>(R.id.tabLayoutChat).addTab(requireView().findViewById<TabLayout>(R.id.tabLayoutChat).newTab().setText(mBaseContext.getString(R.string.conversations)))
        requireView().findViewById<TabLayout>(R.id.tabLayoutChat).addTab(requireView().findViewById<TabLayout>(R.id.tabLayoutChat).newTab().setText(mBaseContext.getString(R.string.requests)))
        mUserDataViewModel.getUser()
        mUserDataViewModel.mUserData.observe(viewLifecycleOwner, {
            if (it != null) {
                val typeToken = object : TypeToken<ArrayList<Classe>>() {}.type
                // A TypeToken is needed because the generic ArrayList<Classe> type is erased at
                // runtime and Gson could not otherwise build Classe items.
                alClasses = Gson().fromJson<ArrayList<Classe>>(it.classesInfo, typeToken)
                // No break here, so if two classes share the id the last one wins, unlike the
                // refresh loop, which keeps the first.
                for (i in alClasses){
                    if (i.classId == mUserDataViewModel.classId){
                        mClassName = i.className
                    }
                }
            }
        })
        requireView().findViewById<BaseRecyclerView>(R.id.rvChat).layoutManager = LinearLayoutManager(mBaseContext)
        adChatContacts = ChatContactsAdapter()
        adChatRequest = ChatRequestAdapter()
        adChatConversations = ChatConversationsAdapter()
        // Contacts is attached first to match tab 0, which is selected when the tabs are created.
        requireView().findViewById<BaseRecyclerView>(R.id.rvChat).adapter = adChatContacts
        mChatViewModel.getContacts()
        mChatViewModel.getConversations()
        mChatViewModel.getRequest()
        // One spinner covers all three fetches, and each of the three observers below hides it on
        // its own result.
        mBaseContext.showLoading()
        // Live data listener
        mChatViewModel.mContactsData.observe(viewLifecycleOwner,{
            mBaseContext.hideLoading()
                if (it is Result.Success) {
                    adChatContacts.addData(it.data.students, mClassName)
                } else if (it is Result.Error) {
                    mBaseContext.makeException(it.code, it.message, requireView().findViewById(R.id.mainView))
                }
        })
        mChatViewModel.mChatConversationsData.observe(viewLifecycleOwner,{
            mBaseContext.hideLoading()
            if (it is Result.Success) {
                // Conversations are not shown from this reply; they are stored and the tab is
                // filled by the offline observer.
                insertDataInDatabase(it.data)
            } else if (it is Result.Error) {
                mBaseContext.makeException(it.code, it.message, requireView().findViewById(R.id.mainView))
            }
        })
        mChatViewModel.mRequestData.observe(viewLifecycleOwner,{
            mBaseContext.hideLoading()
            if (it is Result.Success) {
                adChatRequest.addData(it.data.chatRequests, mClassName)
            } else if (it is Result.Error) {
                mBaseContext.makeException(it.code, it.message, requireView().findViewById(R.id.mainView))
            }
        })
        // chat request accept/reject result
        mChatViewModel.mChatRequestData.observe(viewLifecycleOwner,{
            mBaseContext.hideLoading()
            if (it is Result.Success) {
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                mRefreshViewModel.mRefresh.value = true
            } else if (it is Result.SuccessWithMessage) {
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                mRefreshViewModel.mRefresh.value = true
            } else if (it is Result.Error) {
                mBaseContext.makeException(it.code, it.message, requireView().findViewById(R.id.mainView))
            }
        })
        // Only true triggers a reload. Since LiveData hands a new observer its current value, a
        // flag already true when this view is created reloads at once.
        mRefreshViewModel.mRefresh.observe(viewLifecycleOwner, {
            if (it){
                // The class name is looked up again because the selected class id may have changed
                // since the first lookup.
                for (i in alClasses){
                    if (i.classId == mUserDataViewModel.classId){
                        mClassName = i.className
                        break
                    }
                }
                mChatViewModel.getContacts()
                mChatViewModel.getConversations()
                mChatViewModel.getRequest()
                // Also reloads the offline list, which redraws the conversations tab.
                mChatViewModel.getChildTeacherListOffline()
                mBaseContext.showLoading()
            }
        })
        // offline data listener
        mChatViewModel.mChatDataData.observe(viewLifecycleOwner, {
            mBaseContext.hideLoading()
            val list = arrayListOf<ChildTeacherDataItem>()
            // Only rows for the current class reach the conversations tab, but the pending-open
            // check runs over every row, whatever its class.
            for (i in it){
                if (i.classId == mChatViewModel.classId.toLong()){
                    list.add(i)
                }
                // For example, with teacher user_id 12 and a tapped student 57, the row with
                // user_one 12 and user_two 57 opens ChatActivity; resetting to 0 stops later
                // emissions from reopening it.
                if (clickUserOne == i.user_one && clickUserTwo == i.user_two){
                    startActivityForResult(Intent(mBaseContext, ChatActivity::class.java).putExtra("dataItem", i), REQUEST_CHAT)
                    clickUserOne = 0
                    clickUserTwo = 0
                }
            }
            adChatConversations.addData(list, mClassName)
        })
        // Click listener
        requireView().findViewById<TabLayout>(R.id.tabLayoutChat).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The adapter swap runs 300 ms after the tab is selected, on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    // The view is gone if the screen was left within those 300 ms.
                    if (tab != null && view != null) {
                        when (tab.position) {
                            0 -> {
                                requireView().findViewById<BaseRecyclerView>(R.id.rvChat).adapter = adChatContacts
                            }
                            1 -> {
                                requireView().findViewById<BaseRecyclerView>(R.id.rvChat).adapter = adChatConversations
                            }
                            else -> {
                                requireView().findViewById<BaseRecyclerView>(R.id.rvChat).adapter = adChatRequest
                            }
                        }
                        // Forces the newly attached adapter to rebind its rows.
                        requireView().findViewById<BaseRecyclerView>(R.id.rvChat).adapter?.notifyDataSetChanged()
                    }
                }, 300)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        adChatRequest.setOnRequestClick { _, model, isAccept ->
            // The lists are refreshed once the accept/reject result arrives.
            mChatViewModel.chatRequestAcceptReject(model.chatRequestId, isAccept)
        }
        // Started with REQUEST_CHAT so onActivityResult can refetch conversations afterwards.
        adChatConversations.setOnItemClick { _, model ->
            startActivityForResult(Intent(mBaseContext, ChatActivity::class.java).putExtra("dataItem", model), REQUEST_CHAT)
        }
        // A tapped student becomes a local conversation row, and the chat opens once the reloaded
        // offline list contains it.
        adChatContacts.onItemClick = { _, data ->
            insertContactsDataInDatabase(data)
        }

        adChatContacts.onParentItemClick = { _, data ->
            insertContactsParentDataInDatabase(data)
        }
    }

    /**
     * Builds a conversation row for the parent's parentOneUserId. The conversationId is the
     * teacher's user_id and the other id joined as text, so 12 and 57 give "1257". Fields with no
     * source value become "" or 0, and the class and teacher come from ChatViewModel.
     */
    private fun insertContactsParentDataInDatabase(data: Parents) {
        val model = ChildTeacherDataItem()
        model.conversationId = mChatViewModel.preference.getInt("user_id").toString() + data.parentOneUserId
        model.user_one = mChatViewModel.preference.getInt("user_id").toLong()
        model.user_two = data.parentOneUserId
        model.user_name = data.parentOneName
        // A null or empty lastMessage is stored as "".
        model.last_message = if (data.lastMessage.isNullOrEmpty()) "" else data.lastMessage
        model.avatar = data.avatar
        model.user_type = ""
        model.seen_at = 0
        model.new_message_count = data.newMessageCount.toLong()
        model.chat_status = ""
        model.created_at = 0
        model.teacherId = mChatViewModel.teacherId.toLong()
        model.classId = mChatViewModel.classId.toLong()
        mChatViewModel.insertChildTeacher(model)
        // The pair is recorded so the next offline list opens this chat. The reload is posted 200
        // ms later, and the chat opens only if the received list already holds the inserted row.
        clickUserOne = mChatViewModel.preference.getInt("user_id").toLong()
        clickUserTwo = data.parentOneUserId
        Handler(Looper.getMainLooper()).postDelayed({
            mBaseContext.hideLoading()
            mChatViewModel.getChildTeacherListOffline()
        }, 200)
    }

    /**
     * Same row building and pending open as the parent version, keyed on the student's userId.
     */
    private fun insertContactsDataInDatabase(data: Student) {
        val model = ChildTeacherDataItem()
        model.conversationId = mChatViewModel.preference.getInt("user_id").toString() + data.userId
        model.user_one = mChatViewModel.preference.getInt("user_id").toLong()
        model.user_two = data.userId.toLong()
        model.user_name = data.name
        model.last_message = if (data.lastMessage.isNullOrEmpty()) "" else data.lastMessage
        model.avatar = data.avatar
        model.user_type = ""
        model.seen_at = 0
        model.new_message_count = data.newMessageCount.toLong()
        model.chat_status = ""
        model.created_at = 0
        model.teacherId = mChatViewModel.teacherId.toLong()
        model.classId = mChatViewModel.classId.toLong()
        mChatViewModel.insertChildTeacher(model)
        clickUserOne = mChatViewModel.preference.getInt("user_id").toLong()
        clickUserTwo = data.userId.toLong()
        Handler(Looper.getMainLooper()).postDelayed({
            mBaseContext.hideLoading()
            mChatViewModel.getChildTeacherListOffline()
        }, 200)
    }

    private fun insertDataInDatabase(data: ChatConversationsModel) {
        // One row per student in the reply, with the same id scheme; an empty list inserts
        // nothing, but the reload below still runs.
        for (i in data.students) {
            val model = ChildTeacherDataItem()
            model.conversationId = mChatViewModel.preference.getInt("user_id").toString() + i.userId
            model.user_one = mChatViewModel.preference.getInt("user_id").toLong()
            model.user_two = i.userId.toLong()
            model.user_name = i.name
            // Unlike the contact versions, lastMessage is checked only for emptiness, not null.
            model.last_message = if (i.lastMessage.isEmpty()) "" else i.lastMessage
            model.avatar = i.avatar
            model.user_type = ""
            model.seen_at = 0
            model.new_message_count = i.newMessageCount.toLong()
            model.chat_status = ""
            model.created_at = 0
            model.teacherId = mChatViewModel.teacherId.toLong()
            model.classId = mChatViewModel.classId.toLong()
            mChatViewModel.insertChildTeacher(model)
        }
        // A single delayed reload follows all inserts rather than one per row.
        Handler(Looper.getMainLooper()).postDelayed({
            mBaseContext.hideLoading()
            mChatViewModel.getChildTeacherListOffline()
        }, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from ChatActivity refetches; a cancelled return leaves the lists
        // unchanged. The refetch passes through insertDataInDatabase and the offline reload.
        if (requestCode == REQUEST_CHAT && resultCode == RESULT_OK){
            mChatViewModel.getConversations()
        }
    }

    companion object {
        /**
         * Request code shared by both paths that start ChatActivity and matched in
         * onActivityResult.
         */
        const val REQUEST_CHAT = 2002
    }
}
