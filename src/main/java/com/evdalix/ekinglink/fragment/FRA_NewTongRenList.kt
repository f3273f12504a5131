/*
 * Shows a colleague directory as an organization tree. It first fetches the current account's
 * organ path, mirrors it in the breadcrumb bar, then lists the child organs and users of the last
 * organ page by page. Tapping a department row pushes it onto organPath and the breadcrumbs and
 * reloads, while tapping a breadcrumb cuts both back to that level. User rows either toggle a
 * selection through the host's PickerSelection, when the host implements it, or open the user's
 * detail screen. organPath, currentOrgan, pageIndex and items are shared by the refresh listener,
 * click handlers and network callbacks, and memberRequestSeq lets only the newest member request
 * update them.
 */
package com.evdalix.ekinglink.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.evdalix.android.phone.framework.net.HNANetWorkUtil
import com.evdalix.android.phone.framework.net.NetRequest
import com.evdalix.ekinglink.R
import com.evdalix.ekinglink.activity.ACT_TongRenTree
import com.evdalix.ekinglink.adapter.listdatabinding.OrgUserItemBinder
import com.evdalix.ekinglink.adapter.listdatabinding.OrgUserViewBinder
import com.evdalix.ekinglink.adapter.listdatabinding.TongRenGroupViewBinder
import com.evdalix.ekinglink.api.XmlListRequest
import com.evdalix.ekinglink.base.ToastHelper
import com.evdalix.ekinglink.common.analytics.LifecycleTracker
import com.evdalix.ekinglink.common.fragment.FRA_Base
import com.evdalix.ekinglink.javabean.DepartmentNode
import com.evdalix.ekinglink.javabean.EvdalixOrgUser
import com.evdalix.ekinglink.picker.PickerIntents.OrgUserItem
import com.evdalix.ekinglink.picker.PickerIntents.PickerSelection
import com.evdalix.ekinglink.request.GetOrganAndUserRequest
import com.evdalix.ekinglink.request.GetOrganRequest
import com.evdalix.ekinglink.util.ActivityNavigator
import com.evdalix.ekinglink.util.SearchBarHelper
import com.evdalix.ekinglink.util.UserSession
import com.evdalix.ekinglink.util.ViewHolderUtils
import com.evdalix.ekinglink.widget.LoadingDialog
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener
import com.evdalix.ekinglink.widget.touch.GestureTouchListener
import com.evdalix.ekinglink.widget.treemenu.BreadcrumbsView
import com.evdalix.ekinglink.widget.treemenu.SimpleBreadcrumbsCallback
import com.evdalix.ekinglink.widget.treemenu.model.BreadcrumbItem
import com.evdalix.net.callback.MessageListener
import com.im.dao.ContactManager
import me.drakeet.multitype.MultiTypeAdapter

class FRA_NewTongRenList : FRA_Base(), View.OnClickListener,
    SearchBarHelper.OnSearchClickListener {

    /**
     * Set in onAttach only when the host activity implements PickerSelection; when non-null, user
     * taps toggle a selection instead of opening the detail screen.
     */
    private var picker: PickerSelection? = null
    /**
     * Zero-based page of the current organ's children; at 0 a reply replaces items, and at higher
     * values it is appended.
     */
    protected var pageIndex: Int = 0
    /**
     * After each change it equals the last entry of organPath, as set by loadOrganInfo or
     * pushOrgan.
     */
    protected var currentOrgan: DepartmentNode? = null

    private var searchBarHelper: SearchBarHelper? = null
    /**
     * Set through setDelegate; when present, search taps go to it instead of the host activity.
     */
    private var listener: SearchBarHelper.OnSearchClickListener? = null

    private lateinit var voiceInputImage: View
    private lateinit var colleagueErrorLayout: View
    private lateinit var colleagueEmptyLayout: View
    private lateinit var searchEditLayout: View
    private lateinit var searchEditText: EditText
    private lateinit var swipeRefreshLayout: MaterialRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var breadCrumbs: BreadcrumbsView

    /**
     * Kept index-aligned with the breadcrumb items: entry i is the organ shown by crumb i.
     */
    private val organPath = mutableListOf<DepartmentNode>()
    /**
     * The list handed to the adapter in initView; it holds DepartmentNode and EvdalixOrgUser rows
     * and is changed in place, followed by notifyDataSetChanged.
     */
    protected val items = mutableListOf<Any>()
    private val adapter = MultiTypeAdapter()

    private var searchVisible = true
    /**
     * Incremented by every loadOrganMembers call; each reply compares its captured number with
     * this one and returns early unless it matches.
     */
    private var memberRequestSeq = 0

    fun setDelegate(delegate: SearchBarHelper.OnSearchClickListener) {
        listener = delegate
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is PickerSelection) {
            picker = activity as PickerSelection
        }
    }

    override fun getLayoutId(): Int = R.layout.ui_fra_newtongrenlist

    override fun initView(view: View, savedInstanceState: Bundle?) {
        voiceInputImage = view.findViewById<View>(R.id.img_voiceinput)
        colleagueErrorLayout = view.findViewById<View>(R.id.colleague_error_layout)
        colleagueEmptyLayout = view.findViewById<View>(R.id.colleague_empty_layout)
        searchEditLayout = view.findViewById(R.id.view_search_edittext)
        searchEditText = view.findViewById(R.id.searchEditText)
        swipeRefreshLayout = view.findViewById(R.id.swipe_common_data)
        recyclerView = view.findViewById(R.id.rv_tongrenlist)
        breadCrumbs = view.findViewById(com.evdalix.android.enterprise.R.id.bread_crumbs)

        voiceInputImage.visibility = View.GONE
        colleagueErrorLayout.visibility = View.GONE
        colleagueEmptyLayout.visibility = View.GONE

        // 2. 初始化搜索组件
        searchBarHelper = SearchBarHelper(activity, view).apply {
            // Search taps reach onSearchTouched on this fragment.
            setListener(this@FRA_NewTongRenList)
        }
        searchEditText.hint = getString(R.string.contact_tongren_search)
        setSearchVisible(searchVisible)

        // 3. 配置下拉刷新与加载
        swipeRefreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END)
        swipeRefreshLayout.setMaterialRefreshListener(object : RefreshListener {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // Pull refresh restarts at the first page, so the reply replaces items.
                pageIndex = 0
                loadOrganMembers()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                // Load-more asks for the next page and the reply is appended; a failed load steps
                // pageIndex back again.
                pageIndex++
                loadOrganMembers()
            }
        })

        // 4. 配置 RecyclerView 与 Adapter
        adapter.register(EvdalixOrgUser::class.java, OrgUserViewBinder(context, OrgUserItemBinder(picker)))
        // Rows are matched to binders by class, so items holds only the two classes registered
        // here.
        adapter.register(DepartmentNode::class.java, TongRenGroupViewBinder(context))
        adapter.setItems(items)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        recyclerView.addOnItemTouchListener(object : GestureTouchListener(recyclerView) {
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                // adapterPosition indexes items directly because the adapter shows that same list.
                handleItemClick(vh.adapterPosition, vh.itemView)
            }

            override fun onItemLongPress(vh: RecyclerView.ViewHolder) {}
        })

        // 面包屑导航回调
        breadCrumbs.setCallback(object : SimpleBreadcrumbsCallback<BreadcrumbItem>() {
            // The node is read before the path is cut. The crumbs and organPath are then cut at
            // the same index, so each crumb keeps matching the path entry at its position.
            // pushOrgan re-adds the node only when its own crumb was removed, so it is never
            // appended a second time.
            override fun onBreadcrumbSelected(item: BreadcrumbItem, position: Int) {
                // Example with path [A, B, C]: choosing B (1) gives currentPos 2, drops C and
                // reloads B without re-adding it; choosing C (2) keeps currentPos 2, drops C, and
                // pushOrgan adds C back, so tapping the last crumb just reloads its organ.
                val node = organPath[position]
                var currentPos = position
                if (currentPos < organPath.size - 1) {
                    currentPos += 1
                }
                breadCrumbs.removeItemsFrom(currentPos)
                organPath.subList(currentPos, organPath.size).clear()
                pushOrgan(node, currentPos == position)
            }
        })
    }

    /**
     * Must run after initView, since it sets the visibility of a lateinit view bound there.
     */
    fun setSearchVisible(visible: Boolean) {
        searchVisible = visible
        if (searchVisible) {
            searchEditLayout.visibility = View.VISIBLE
        } else {
            searchEditLayout.visibility = View.GONE
        }
    }

    /**
     * Startup loads the organ path first; the member list is requested from its reply.
     */
    override fun initData() {
        loadOrganInfo()
    }

    override fun onResume() {
        super.onResume()
        // Re-binds all rows on every resume so they reflect current state.
        refreshAdapter()
    }

    fun loadOrganInfo() {
        // The dialog stays up through the member load that follows and is dismissed by that
        // request's callbacks or by a failure here.
        LoadingDialog.show(context, "")
        val params = String.format(
            "<Params><Params><Account>%s</Account><OrganID>%s</OrganID></Params></Params>",
            UserSession.getCurrentUserAccount(), ""
        )
        // The params XML is wrapped as CDATA so its tags travel as text inside Parameters.
        val paramsStr = "<Parameters>" + XmlListRequest.wrapCdata(params) + "</Parameters>"

        HNANetWorkUtil.getInstance(context).sendXmlRequest(
            "GetOrganInfoByAccountOrOrganID",
            paramsStr,
            object : MessageListener {
                override fun onEvent(error: String?, component: String?, action: String?) {
                    LoadingDialog.dismiss()
                    // On failure the breadcrumbs and list are left as they were and only the error
                    // layout is shown.
                    colleagueErrorLayout.visibility = View.VISIBLE
                }

                override fun onMessage(response: String?) {
                    val req = GetOrganRequest(context)
                    req.handleResponse(response)
                    // The list is taken as the path in order: for [Root, Dept, Team] the crumbs
                    // read Root, Dept, Team and Team becomes currentOrgan.
                    if (req.list != null && !req.list.isEmpty()) {
                        organPath.clear()
                        organPath.addAll(req.list)

                        val breadcrumbItems = organPath.map { node -> BreadcrumbItem.fromSingle(node.title) }
                        breadCrumbs.setItems(ArrayList(breadcrumbItems))

                        currentOrgan = organPath[organPath.size - 1]
                        loadOrganMembers()
                    } else {
                        LoadingDialog.dismiss()
                        colleagueErrorLayout.visibility = View.VISIBLE
                    }
                }
            }
        )
    }

    fun loadOrganMembers() {
        // With no organ yet, the spinners are stopped and no request is sent.
        val organ = currentOrgan ?: run {
            swipeRefreshLayout.finishRefresh()
            swipeRefreshLayout.finishRefreshLoadMore()
            return
        }
        val requestSeq = ++memberRequestSeq
        // Disabled while the request runs; only the callbacks of the newest request enable it
        // again.
        recyclerView.isEnabled = false
        NetRequest.create("GetChildOrganAndUserListByOrganID").addParams(
            arrayOf("userAccount", "organID", "pageIndex", "pageCount"),
            arrayOf(UserSession.getCurrentUserAccount(), organ.nodeId, pageIndex.toString(), PAGE_SIZE.toString())
        ).executeAsync(context, object : MessageListener {
            override fun onEvent(error: String?, component: String?, action: String?) {
                // Example: tapping department X (seq 3) then Y (seq 4) means a late reply for X
                // finds 3 != 4 and is dropped.
                if (requestSeq != memberRequestSeq) return
                LoadingDialog.dismiss()
                recyclerView.isEnabled = true
                // A failed load-more gives its page back, so a retry asks for the same page.
                if (pageIndex > 0) pageIndex--
                swipeRefreshLayout.finishRefresh()
                swipeRefreshLayout.finishRefreshLoadMore()
                // A failed load hides the list and shows the error layout in its place.
                recyclerView.visibility = View.GONE
                colleagueErrorLayout.visibility = View.VISIBLE
            }

            override fun onMessage(response: String?) {
                if (requestSeq != memberRequestSeq) return
                LoadingDialog.dismiss()
                recyclerView.isEnabled = true
                swipeRefreshLayout.finishRefresh()
                swipeRefreshLayout.finishRefreshLoadMore()
                val req = GetOrganAndUserRequest(context)
                req.handleResponse(response)

                val resultList = req.list
                if (resultList != null && resultList.isNotEmpty()) {
                    // Only user rows are passed to ContactManager; department rows are shown but
                    // not stored.
                    val userList = resultList.filterIsInstance<EvdalixOrgUser>()
                    ContactManager.saveOrgUsers(userList)

                    // A null or empty result leaves items as they were, and updateEmptyState
                    // decides from whatever rows remain.
                    if (pageIndex == 0) items.clear()
                    items.addAll(resultList)
                }
                // Only a first-page reply scrolls back to the top; appended pages keep the scroll
                // position.
                updateEmptyState(pageIndex == 0)
            }
        })
    }

    /**
     * Example: a page-0 reply of 5 rows gives itemCount 5, so the list is shown and scrolled to
     * the top; with 0 rows the empty layout replaces the list.
     */
    fun updateEmptyState(resetScroll: Boolean) {
        adapter.notifyDataSetChanged()
        colleagueErrorLayout.visibility = View.GONE
        if (adapter.itemCount <= 0) {
            colleagueEmptyLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            colleagueEmptyLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            if (resetScroll) recyclerView.scrollToPosition(0)
        }
    }

    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    private fun handleItemClick(position: Int, itemView: View) {
        try {
            // An out-of-range position, such as -1 while the adapter is updating, throws and is
            // swallowed by the catch below, so the tap does nothing.
            val item = items[position]
            if (item is DepartmentNode) {
                pushOrgan(item, true)
            } else {
                // Any row that is not a DepartmentNode is treated as a user.
                val user = item as EvdalixOrgUser

                if (picker != null) {
                    if (!user.validate()) {
                        ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_select))
                    } else {
                        // The row's avatar view is handed to the picker together with the selected
                        // user.
                        val confirmationView = ViewHolderUtils.findViewCached(itemView, R.id.me_imageview_headicon) as CompositionAvatarView
                        LifecycleTracker.reportEvent("通过远帆同仁选择", "")
                        // Rows are redrawn only when toggleSelection returns true.
                        if (picker!!.toggleSelection(OrgUserItem(user), confirmationView)) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (!user.validate()) {
                        ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_contact))
                    } else {
                        LifecycleTracker.reportEvent("点击远帆同仁", "")
                        ActivityNavigator.openUserDetail(activity, user)
                    }
                }
            }
        } catch (ignored: Exception) {}
    }

    /**
     * pushHistory is false only from the breadcrumb callback when the node is still the last path
     * entry; in every case the old rows are cleared and redrawn before the first page of the new
     * organ is requested.
     */
    private fun pushOrgan(organ: DepartmentNode, pushHistory: Boolean) {
        if (pushHistory) {
            organPath.add(organ)
            breadCrumbs.addItem(BreadcrumbItem.fromSingle(organ.title))
        }
        currentOrgan = organ
        items.clear()
        adapter.notifyDataSetChanged()
        pageIndex = 0
        loadOrganMembers()
    }

    override fun onSearchTouched() {
        if (listener != null) {
            // Without a delegate the host must be an ACT_TongRenTree, since the cast below assumes
            // it.
            listener!!.onSearchTouched()
        } else {
            ((activity) as ACT_TongRenTree).showSearch()
        }
    }

    override fun initListeners() {

    }

    override fun onClick(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Sent as pageCount with every member request.
         */
        val PAGE_SIZE = 20
    }
}
