/*
 * Runs a question-answering screen with three flows, chosen by the KEY_QUESTION_SINGLE extra: one
 * single question, a daily practice set, or a chapter practice set. initData reads the intent and
 * builds the ViewPager, then starts the flow's loader. Each loader reads question relations, and
 * usually earlier answer records, and passes them to setFragments. setFragments fills the fragment
 * list and an answer-record map keyed by page index, in the same order. Room and DAO reads run on
 * the RxJava io scheduler, and most of them return to the main thread before they touch views.
 * Submitting marks the practice history done and opens ExamResultActivity.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.business.room.entity.Collect
import com.syrovik.question.yjdwzzp.database.business.room.entity.MkQuestion
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records
import com.syrovik.question.yjdwzzp.database.question.DatabaseUtils
import com.syrovik.question.yjdwzzp.database.question.room.dao.ListBeanDatabaseDao
import com.syrovik.question.yjdwzzp.database.question.room.entity.ListQuestionRelation
import com.syrovik.question.yjdwzzp.databinding.ActivityAnswerQuestionBinding
import com.syrovik.question.yjdwzzp.entity.AnswerQuestionRecordBean
import com.syrovik.question.yjdwzzp.network.CommonNetworkRequestUtils
import com.syrovik.question.yjdwzzp.network.base.BaseObserver
import com.syrovik.question.yjdwzzp.network.exception.HandleHttpException
import com.syrovik.question.yjdwzzp.utils.LogUtils
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.ResourceUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.adapter.AnswerQuestionAdapter
import com.syrovik.question.yjdwzzp.view.base.BaseActivity
import com.syrovik.question.yjdwzzp.view.fragment.AnswerQuestionFragment
import com.syrovik.question.yjdwzzp.view.helper.ACommonConfirmCancel
import com.syrovik.question.yjdwzzp.view.helper.ACommonConfirmMode
import com.syrovik.question.yjdwzzp.widget.dialog.AnswerQuestionCardDialog
import com.syrovik.question.yjdwzzp.widget.dialog.ModeSettingDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap


/**
 * 描述：答题
 */
class AnswerQuestionActivity : BaseActivity<ActivityAnswerQuestionBinding>() {

    /**
     * Created in initViewPager, which every initData branch calls before it loads data, so
     * initQuestionData and setFragments can always hand it fragments.
     */
    private lateinit var adapter: AnswerQuestionAdapter

    // 当前页数标签
    private var currentItemIndex = 0

    /**
     * Id of the MkQuestion practice-history row. A nonzero value sends processQuestionIds down its
     * history path and gates getChapterList after a collection is removed. It is also the row that
     * submitReport marks as submitted. The single-question branch never sets it, so it stays 0
     * there.
     */
    private var mkQuestionId = 0L

    //科目code
    private lateinit var code: String

    //章节id
    private var parentIdAll: String = ""

    //上级章节code
    private lateinit var parentChapterCode: String

    //上个页面数据
    private lateinit var title: String

    //题目解析标识
    private var answerResolveFlag: Boolean = false

    //题目总数
    private var count = 0

    /**
     * Set to "collect" each time the collection button is clicked; getChapterList is the only
     * reader.
     */
    private var optType = ""

    //已做题数
    private var alreadyNum = 0

    /**
     * Comes from KEY_SOURCE_TYPE and is -1 when the extra is absent. The value 2 makes
     * processQuestionIds keep only records with isRight 0. The value is passed unchanged to every
     * fragment built in setFragments.
     */
    private var sourceType = 0

    /**
     * Size of the latest non-null list given to setFragments.
     */
    private var questionCount = 0

    /**
     * Comma-joined question ids in page order, rebuilt on every setFragments call; ids 12, 15 and
     * 20 give "12,15,20".
     */
    private var allQuestionIds: String = ""

    /**
     * The id list handed to getMkQuestionByCode on the resume paths of processQuestionIds: the
     * stored history ids, the filtered wrong-answer ids, or the ids of the MkQuestion row.
     */
    private var mkQuestionIdQids = ""

    //已做的题目
    private var recordQuestionIds = ""

    //答题记录; empty until a set with questions loads
    private var answerQuestionRecordMap = LinkedHashMap<Int, AnswerQuestionRecordBean>()

    //题目关系集合
    private var questionRelation: List<ListQuestionRelation>? = null

    //题目碎片集合
    private val fragments = ArrayList<Fragment>()

    //已用时长
    private var recordingTime = 0L

    //记录页面数据长度
    private var recordLength = 0

    //数据库
    private var database: SQLiteDatabase? = null

    //当前模式
    private var currentQuestionMode = MODE_PRACTISE_STUDY

    /**
     * Flow selector read from KEY_QUESTION_SINGLE. "single" and "everyDay" have their own
     * branches, and any other value means chapter practice. showAnswerCardDialog checks it again
     * to pick its variant.
     */
    private var single = ""

    /**
     * The database handle is fetched before branching because every query helper takes it as an
     * argument. Each branch sets code, parentIdAll and parentChapterCode before it calls its
     * loader, so those fields are set before any async callback reads them. The !! reads make
     * those extras mandatory: a missing one throws NullPointerException before any page is built.
     */
    override fun initData() {
        single = intent.getStringExtra(KEY_QUESTION_SINGLE)!!

        recordQuestionIds = intent.getStringExtra("recordQuestionIds")!!
        recordLength = intent.getIntExtra("recordLength", 0)

        //获取数据库
        database = DatabaseUtils.getInstance().getDatabase(this)

        // -1 stands for "no source type". Only the value 2 changes how processQuestionIds loads
        // questions.
        sourceType = intent.getIntExtra(KEY_SOURCE_TYPE, -1)


        // Single-question flow: there is no database lookup. The question id, the earlier answer
        // and isRight come straight from the intent, and initQuestionData builds one page from
        // them. The id is a Long extra that is narrowed to Int when it is passed on.
        if (single == "single") {
            val questionId = intent.getLongExtra(KEY_QUESTION_ID, 0)
            val isRight = intent.getIntExtra(KEY_QUESTION_IS_RIGHT, 0)
            val userAnswer = intent.getStringExtra("userAnswer")
            code = intent.getStringExtra("topicCode")!!
            title = intent.getStringExtra("topicTitle") ?: ""
            parentIdAll = intent.getStringExtra("parentIdAll")!!
            parentChapterCode = intent.getStringExtra(KEY_PARENT_CHAPTER_CODE) ?: ""

            // The title bar is set up before the pager so it exists even when loading yields no
            // pages.
            initTitleBar(title, true, true)
            initViewPager()
            initQuestionData(questionId.toInt(), userAnswer ?: "", isRight)
            //记录并统计答题时间
            binding.tvAnswerTime.base = SystemClock.elapsedRealtime() - recordingTime
            binding.tvAnswerTime.format = "%s"
            // Chronometer time is now minus base. Setting base to now minus recordingTime makes
            // the clock start from recordingTime, which is still 0 here. showTimerPauseDialog
            // resumes the clock with the same formula.
            binding.tvAnswerTime.start()
        } else if (single == "everyDay") {
            code = intent.getStringExtra("topicCode")!!
            title = intent.getStringExtra("topicTitle") ?: ""
            parentIdAll = intent.getStringExtra("parentIdAll")!!
            parentChapterCode = intent.getStringExtra(KEY_PARENT_CHAPTER_CODE) ?: ""
            mkQuestionId = intent.getLongExtra(KEY_MK_QUESTION_ID, 0L)

            initTitleBar(title, true, true)
            initViewPager()
            everyDayQuestion()
            //记录并统计答题时间
            binding.tvAnswerTime.base = SystemClock.elapsedRealtime() - recordingTime
            binding.tvAnswerTime.format = "%s"
            binding.tvAnswerTime.start()

        } else {
            // Chapter flow: the exec-time preference is reset to "0" before loading starts.
            PreferenceUtils.getInstance().setExecTime("0")
            code = intent.getStringExtra("topicCode")!!
            parentIdAll = intent.getStringExtra("parentIdAll")!!
            mkQuestionId = intent.getLongExtra(KEY_MK_QUESTION_ID, 0L)
            count = intent.getIntExtra("questionTotalCount", 0)
            // Defaults to MODE_PRACTISE_STUDY when the caller gives no mode.
            currentQuestionMode = intent.getIntExtra(KEY_TYPE_QUESTION_RECORD_MODE, MODE_PRACTISE_STUDY)
            // Answer explanations are turned on when the source type is 1 or 2. The flag reaches
            // every fragment and the answer card.
            answerResolveFlag =
                intent.getIntExtra(KEY_SOURCE_TYPE, -1) == 1 || intent.getIntExtra(
                    KEY_SOURCE_TYPE,
                    -1
                ) == 2
            title = intent.getStringExtra("topicTitle") ?: ""
            parentChapterCode = intent.getStringExtra(KEY_PARENT_CHAPTER_CODE) ?: ""

            initTitleBar(title, true, true)
            initViewPager()
            generateQuestionIds()
            //记录并统计答题时间
            binding.tvAnswerTime.base = SystemClock.elapsedRealtime() - recordingTime
            binding.tvAnswerTime.format = "%s"
            binding.tvAnswerTime.start()
        }

        // All four bottom-bar buttons go to this activity's onClick, which picks the action by
        // view id.
        binding.tvAnswerCollection.setOnClickListener(this@AnswerQuestionActivity)
        binding.tvAnswerCard.setOnClickListener(this@AnswerQuestionActivity)
        binding.tvAnswerTime.setOnClickListener(this@AnswerQuestionActivity)
        binding.tvAnswerSetting.setOnClickListener(this@AnswerQuestionActivity)
    }

    /**
     * Builds the whole one-page state for single mode. The map holds one entry at index 0, keyed
     * like setFragments' pages. The fragment gets a total of 1, explanations on, an empty typeCode
     * and code, source type -1, and the earlier answer so it can show it.
     */
    private fun initQuestionData(questionId: Int, userAnswer: String, isRight: Int) {
        answerQuestionRecordMap = LinkedHashMap()
        answerQuestionRecordMap[0] = AnswerQuestionRecordBean(
            isRight == 1,
            true,
            userAnswer,
            questionId,
            parentIdAll
        )

        // 初始化碎片
        val fragment = AnswerQuestionFragment.newInstance(questionId, 1, true, "", "", -1, userAnswer)
        // The list was empty before this call, so the only page is index 0, which matches the map
        // entry.
        fragments.add(fragment)
        adapter.setFragments(fragments)
    }

    /**
     * The collection toggle asks the current fragment: a null collectionBean means the question is
     * not collected yet, so it is added. Otherwise that same Collect is removed.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvAnswerSetting -> showAnswerSetting()
            R.id.tvAnswerCard -> showAnswerCardDialog()
            R.id.tvAnswerTime -> showTimerPauseDialog()
            R.id.tvAnswerCollection -> {
                optType = "collect"
                // The pager's current item indexes straight into fragments, because setFragments
                // and initQuestionData add pages in the same order the adapter shows them. With no
                // pages there is nothing to collect.
                val fragment =
                    fragments.getOrNull(getCurrentIndex()) as AnswerQuestionFragment? ?: return
                val collect = fragment.getCollectionBean()
                //如果未收藏 点击之后便收藏
                if (collect == null) {
                    doCollection()
                } else {
                    //如果已收藏 点击之后便取消收藏
                    doRemoveCollection(collect)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns topicCode with RESULT_OK so a caller that started this screen for a result knows
     * which subject to refresh.
     */
    override fun onBack() {
        super.onBack()
        val intent = Intent()
        intent.putExtra("topicCode", code)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Intent keys and mode values shared with callers.
     */
    companion object {
        //配置参数
        const val KEY_PARENT_CHAPTER_CODE = "parentChapterCode"

        //模式预设
        //顺序模式
        const val MODE_PRACTISE_STUDY = 1

        //题目历史
        const val KEY_PRACTISE_ALREADY_COUNT = "alreadyCount"

        //数据源
        const val KEY_SOURCE_TYPE = "sourceType"

        //题目索引
        const val KEY_MK_QUESTION_ID = "mkQuestionId"

        const val KEY_TYPE_QUESTION_RECORD_MODE = "questionRecordMode"

        //单题模式关键参数
        const val KEY_QUESTION_SINGLE = "questionSingle"

        const val KEY_QUESTION_ID = "questionId"

        const val KEY_QUESTION_IS_RIGHT = "isRight"

        const val MODE_PRACTISE_MISTAKE = 5

        //每日一练
        const val MODE_PRACTISE_EVERYDAY = 6

        /**
         * 跳转答题类型页码
         */
        fun skipToAnswerQuestionPage(
            context: Context,
            chapterCode: String,
            questionTotalCount: Int,
            questionRecordMode: Int,
            title: String,
            sourceType: Int,
            parentChapterCode: String,
            mkQuestionId: Long,
            single: String,
            userAnswer: String,
            parentIdAll: String,
            recordQids: String
        ) {
            // Writes each extra under the key initData reads. No questionId or isRight extra is
            // written here, so those single-mode reads get their defaults, 0 and 0, when this
            // helper is used.
            val intent = Intent(context, AnswerQuestionActivity::class.java)
            intent.putExtra("topicCode", chapterCode)
            intent.putExtra("questionTotalCount", questionTotalCount)
            intent.putExtra(KEY_TYPE_QUESTION_RECORD_MODE, questionRecordMode)
            intent.putExtra("topicTitle", title)
            intent.putExtra(KEY_PARENT_CHAPTER_CODE, parentChapterCode)
            intent.putExtra(KEY_SOURCE_TYPE, sourceType)
            intent.putExtra(KEY_MK_QUESTION_ID, mkQuestionId)
            intent.putExtra(KEY_QUESTION_SINGLE, single)
            intent.putExtra("parentIdAll", parentIdAll)
            intent.putExtra("userAnswer", userAnswer)
            intent.putExtra("recordQuestionIds", recordQids)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewBinding(): ActivityAnswerQuestionBinding {
        return ActivityAnswerQuestionBinding.inflate(layoutInflater)
    }

    /**
     * 获取当前日期
     */
    private fun getSystemDate(): String {
        // Formats the current local date as year-month-day. The daily flow uses it as the history
        // code when it looks up and saves today's question set, and to tag parentIdAll and
        // itemName.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val curDate = Date(System.currentTimeMillis()) //获取当前时间
        return formatter.format(curDate)
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // The adapter starts empty; pages arrive later through setFragments.
        adapter = AnswerQuestionAdapter(supportFragmentManager)
        binding.viewPagerAnswerQuestion.adapter = adapter
        // The adapter has no pages yet, so the pager clamps this limit to 1; setFragments raises
        // it to the page count.
        binding.viewPagerAnswerQuestion.offscreenPageLimit = adapter.count
        binding.viewPagerAnswerQuestion.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            /**
             * 显示习题卡片识别
             */
            private var isShowFlag = true

            /**
             * 滚动识别
             */
            private var isDragPage = false

            /**
             * 最后一页识别
             */
            private var isLastPage = false

            /**
             * 第一页识别
             */
            private var isFirstPage = false

            /**
             * 当前页数标签
             */
            private var mCurrentPage = 0


            // Every scroll-state change re-arms isShowFlag, so the answer card can appear once per
            // gesture.
            override fun onPageScrollStateChanged(state: Int) {
                //重置滚动状态标识
                isShowFlag = true

                //0:静默状态、1:第一次触摸滚动、2:释放之后滚动
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING
            }

            // mCurrentPage only tracks the scroll direction for logging. The card logic below uses
            // the flags set by onPageSelected.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position > mCurrentPage) {
                    mCurrentPage = position
                    LogUtils.logInfo("******右滑*********")
                }
                if (position < mCurrentPage) {
                    mCurrentPage = position
                    LogUtils.logInfo("******左滑*********")
                }

                // Dragging past the last page leaves positionOffsetPixels at 0 because the pager
                // cannot move further. That case opens the answer card, and isShowFlag stops it
                // from opening again until the scroll state changes.
                if (isLastPage && isDragPage) {
                    if (positionOffsetPixels == 0) {
                        if (isShowFlag) {
                            isShowFlag = false
                            showAnswerCardDialog()
                        }
                    }
                }
                // The same overscroll check on the first page only clears the flag; nothing is
                // shown.
                if (isFirstPage && isDragPage) {
                    if (positionOffsetPixels == 0) {
                        if (isShowFlag) {
                            isShowFlag = false
                        }
                    }
                }
            }

            // isLastPage depends on adapter.count, so it is right only once fragments are set.
            // Each newly selected page also refreshes the collection button from that page's
            // fragment.
            override fun onPageSelected(position: Int) {
                isLastPage = position == adapter.count - 1
                isFirstPage = position == 0
                currentItemIndex = position

                val fragment =
                    fragments[position] as AnswerQuestionFragment
                val collect = fragment.getCollectionBean()
                setCollectionStyle(collect != null)
            }
        }) //页码变化监听
    }

    /**
     * 每日一练逻辑处理
     */
    private fun everyDayQuestion() {
        // Looks for an unsubmitted daily history of this user, keyed by today's date. If none
        // exists, a fresh daily set is loaded with no records. Otherwise today's saved id list is
        // reused: its answer records are fetched and the set is rebuilt with those answers
        // restored.
        BusinessDatabase.getInstance(this)
            .mkQuestionDao.getUncompletedPractiseHistory(PreferenceUtils.getInstance().userId, getSystemDate())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mkQuestionList ->
                if (mkQuestionList.size == 0) {
                    //说明今天没有做过

                    getNewEveryDayQuestionByIds(arrayListOf())

                } else {
                    //获取今天的题目
                    val qids = mkQuestionList[0].questionIds
                    // Splitting "3,7" gives ["3", "7"], the form the records query takes.
                    val submitQuestionIds = qids.split(",")
                    //获取做题记录
                    BusinessDatabase.getInstance(this)
                        .recordsDao.getQuestionListByQuestionIds(
                            PreferenceUtils.getInstance().userId,
                            submitQuestionIds
                        )
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // This inner subscription has no observeOn, so the callback runs on an
                            // io thread. There it stores today's history id and calls
                            // getEveryDayMkQuestionByCode, whose query argument is evaluated on
                            // that same thread.
                            mkQuestionId = mkQuestionList[0].id!!
                            getEveryDayMkQuestionByCode(qids, it)
                        }, {

                        })
                }
            }
    }

    /**
     * Loads every answer record of this user for the chapter code on an io thread, then hands them
     * to processQuestionIds. Errors are dropped.
     */
    private fun generateQuestionIds() {
        BusinessDatabase.getInstance(this).recordsDao
            .getQuestionListByItemCode(
                PreferenceUtils.getInstance().userId,
                code
            )
            .subscribeOn(Schedulers.io())
            .subscribe({
                processQuestionIds(it)
            }, {

            })
    }

    /**
     * 处理章节记录信息
     * @param record List<Records>
     */
    private fun processQuestionIds(record: List<Records>) {
        // alreadyNum is the count of answered questions in this chapter. The branches below decide
        // which question ids to load. An unsubmitted history resumes its saved ids. With no such
        // history and a nonzero mkQuestionId, source type 2 keeps only wrong answers, and any
        // other type reloads that MkQuestion's ids. Otherwise a new set is loaded.
        alreadyNum = record.size


        BusinessDatabase.getInstance(this)
            .mkQuestionDao.getUncompletedPractiseHistory(
                PreferenceUtils.getInstance().userId,
                code
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uncompletedHistories ->
                if (uncompletedHistories.size > 0) {
                    //有未提交的记录，即可认为是继续做题
                    val qids = uncompletedHistories[0].questionIds
                    mkQuestionIdQids = qids
                    mkQuestionId = uncompletedHistories[0].id!!

                    //获取上一次提交的题目
                    getMkQuestionByCode(qids, record)
                } else {
                    if (uncompletedHistories.size == 0 && mkQuestionId.toInt() != 0) {
                        if (sourceType == 2) {
                            //错题练习
                            var errQuestionIds = ""
                            val errRecord = arrayListOf<Records>()
                            for (element in record) {
                                if (element.isRight == 0) {
                                    // Records q5 (isRight 0), q8 (isRight 1) and q9 (isRight 0)
                                    // build "5,9," here, and errRecord holds q5 and q9.
                                    errQuestionIds += element.questionId.toString() + ","
                                    errRecord.add(element)
                                }
                            }
                            var qids = ""
                            if (errQuestionIds.isNotEmpty()) {
                                // Drops the trailing comma, so "5,9," becomes "5,9". When no
                                // record has isRight 0, qids stays empty.
                                qids = errQuestionIds.substring(0, errQuestionIds.length - 1)
                            }
                            mkQuestionIdQids = qids
                            getMkQuestionByCode(qids, errRecord)
                        } else {
                            //普通练习
                            BusinessDatabase.getInstance(this)
                                .mkQuestionDao.getMkQuestion(mkQuestionId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    val qids = it.questionIds
                                    mkQuestionIdQids = qids
                                    getMkQuestionByCode(qids, record)
                                }
                        }
                    } else {
                        //没有未提交的记录，即可认为是新的章节
                        getNewQuestionByCode(record)
                    }
                }
            }

    }

    /**
     * 按题目id获取每日一练题目
     */
    internal fun getEveryDayMkQuestionByCode(
        submitQuestionIds: String,
        recordList: List<Records>
    ) {
        // Observable.just evaluates its argument at once, so the daily-question query runs on the
        // calling thread; the schedulers transform only moves where onSuccess is delivered. A null
        // or empty result leaves the pager as it was.
        Observable.just(ListBeanDatabaseDao.getInstance().getEverydayQuestionList(database, submitQuestionIds, parentChapterCode))
            .compose(CommonNetworkRequestUtils.getInstance().schedulersTransform(object :
                BaseObserver<List<ListQuestionRelation>?>() {
                override fun onSuccess(data: List<ListQuestionRelation>?) {
                    if (!data.isNullOrEmpty()) {
                        questionRelation = data
                        setFragments(data, recordList, recordList.size - 1)
                    }
                }

                override fun onFail(e: HandleHttpException.ResponseException) {

                }
            }))
    }

    /**
     * 按题目id获取章节题目
     */
    internal fun getMkQuestionByCode(
        submitQuestionIds: String,
        recordList: List<Records>
    ) {
        // Same pattern as the daily variant, but it queries relations by chapter code and the
        // given id list. It is used on all three resume paths of processQuestionIds.
        Observable.just(ListBeanDatabaseDao.getInstance().queryQuestionRelationByIds(database, code, submitQuestionIds))
            .compose(CommonNetworkRequestUtils.getInstance().schedulersTransform(object :
                BaseObserver<List<ListQuestionRelation>?>() {
                override fun onSuccess(data: List<ListQuestionRelation>?) {
                    if (!data.isNullOrEmpty()) {
                        questionRelation = data
                        setFragments(data, recordList, recordList.size - 1)
                    }
                }

                override fun onFail(e: HandleHttpException.ResponseException) {

                }
            }))
    }

    //每日一练
    private fun getNewEveryDayQuestionByIds(recordList: List<Records>) {
        // Builds a new daily set from the cached subject code. The ids are saved as an unsubmitted
        // "everyDay" history first, so reopening today finds and resumes them through
        // everyDayQuestion.
        Observable.just(
            ListBeanDatabaseDao.getInstance().queryEveryDayQuestionRelationList(
                database,
                PreferenceUtils.getInstance().cacheKeMuCode
            )
        )
            .compose(CommonNetworkRequestUtils.getInstance().schedulersTransform(object :
                BaseObserver<List<ListQuestionRelation>?>() {
                override fun onSuccess(data: List<ListQuestionRelation>?) {
                    if (!data.isNullOrEmpty()) {
                        doSaveQuestionIds(data, "everyDay")
                        questionRelation = data
                        setFragments(data, recordList, 0)
                    }
                }

                override fun onFail(e: HandleHttpException.ResponseException) {

                }
            }))
    }

    /**
     * 获取新章节题目
     */
    private fun getNewQuestionByCode(recordList: List<Records>?) {

        // Joins the ids of the records already answered, so records for questions 4 and 6 give
        // "4,6". A null or empty list leaves the string empty. The string and the chapter code go
        // to queryQuestionRelationList.
        var qIds = ""
        val stringBuffer = StringBuffer()
        if (recordList != null) {
            for (element in recordList) {
                stringBuffer.append(element.questionId)
                stringBuffer.append(",")
            }

            if (stringBuffer.isNotEmpty()) {
                qIds = stringBuffer.toString()
                // The buffer and qIds hold the same text, so cutting at the buffer length minus
                // one drops only the trailing comma.
                qIds = qIds.substring(0, stringBuffer.length - 1)
            }
        }
        Observable.just(ListBeanDatabaseDao.getInstance().queryQuestionRelationList(database, code, qIds))
            .compose(CommonNetworkRequestUtils.getInstance().schedulersTransform(object :
                BaseObserver<List<ListQuestionRelation>?>() {
                override fun onSuccess(data: List<ListQuestionRelation>?) {
                    if (!data.isNullOrEmpty()) {
                        // The loaded set is saved as an unsubmitted history for this chapter,
                        // which lets processQuestionIds resume it later.
                        doSaveQuestionIds(data, "all")
                        questionRelation = data
                        setFragments(data, recordList, 0)
                    }
                }

                override fun onFail(e: HandleHttpException.ResponseException) {

                }
            }))
    }

    /**
     * Saves the loaded question ids as an MkQuestion with isSubmit 0, the state the
     * uncompleted-history queries look up. For the "everyDay" type, code is today's date,
     * parentIdAll gets the date appended, and itemName becomes title-date. Otherwise the chapter's
     * code, parentIdAll and title are stored as they are. The saved history's id becomes
     * mkQuestionId, so answers count against it and submitting marks it; errors are ignored.
     */
    private fun doSaveQuestionIds(data: List<ListQuestionRelation>, type: String) {
        val mkQuestion = MkQuestion()
        var qids = ""
        for (element in data) {
            qids += "${element.questionId},"
        }
        // Both callers pass only non-empty lists, so there is always a trailing comma to drop; ids
        // 1 and 2 give "1,2".
        qids = qids.substring(0, qids.length - 1)
        mkQuestion.questionIds = qids
        if ("everyDay" == type) {
            mkQuestion.code = getSystemDate()
        } else {
            mkQuestion.code = code
        }
        if ("everyDay" == type) {
            mkQuestion.parentIdAll = "${parentIdAll}${getSystemDate()}"
        } else {
            mkQuestion.parentIdAll = parentIdAll
        }
        mkQuestion.userId = PreferenceUtils.getInstance().userId.toLong()
        mkQuestion.addTime = getSystemDate()
        if ("everyDay" == type) {
            mkQuestion.itemName = "${title}-${getSystemDate()}"
        } else {
            mkQuestion.itemName = title
        }
        mkQuestion.isSubmit = 0
        mkQuestion.totalNum = data.size
        BusinessDatabase.getInstance(this)
            .mkQuestionDao.generateQuestionRecord(mkQuestion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {
                    mkQuestionId = mkQuestion.id!!
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * Deletes the given Collect. On success it tells the current fragment to clear its state and
     * resets the button style. When a history id is set, it then walks the chapter chain from
     * parentChapterCode through getChapterList.
     */
    private fun doRemoveCollection(collection: Collect) {
        BusinessDatabase.getInstance(this)
            .collectionDao.removeCollection(collection)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {
                    toast("取消收藏成功")
                    val fragment =
                        fragments[getCurrentIndex()] as AnswerQuestionFragment
                    fragment.removeCollection()
                    setCollectionStyle(false)
                    if (mkQuestionId.toInt() != 0) {
                        //执行获取章节数据方法
                        getChapterList(parentChapterCode, "")
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * 执行收藏的方法
     */
    private fun doCollection() {
        // The question id comes from the record map at the current page index. The fragment builds
        // the Collect. A null Collect skips the insert, and on success only the button style
        // changes.
        val record = answerQuestionRecordMap[getCurrentIndex()]
        val qid = record!!.questionId
        val fragment =
            fragments[getCurrentIndex()] as AnswerQuestionFragment
        val collect = fragment.collectionQuestion(qid, code, parentIdAll)
        if (collect != null) {
            BusinessDatabase.getInstance(this)
                .collectionDao.addCollection(collect)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {
                        toast("收藏成功")
                        setCollectionStyle(true)
                    }

                    override fun onError(e: Throwable) {
                        toast("收藏失败")
                        e.message?.let { LogUtils.logInfo(it) }
                    }

                }
                )
        }
    }


    /**
     * 根据题目回答匹配用户答案
     * @param questionId Int
     * @return String
     */
    fun getUserAnswerByHistoryRecord(questionId: Int): String {
        // Scans records in page order and returns the first answer whose question id matches. If
        // none matches it returns an empty string.
        var userAnswer = ""
        for (entry in answerQuestionRecordMap) {
            if (entry.value.questionId == questionId) {
                userAnswer = entry.value.userAnswer
                break
            }
        }
        return userAnswer
    }

    /**
     * 设置收藏图标样式
     */
    fun setCollectionStyle(isCollection: Boolean) {
        // The state shows both in the label and in the top compound drawable.
        binding.tvAnswerCollection.text = if (isCollection) "已收藏" else "收藏"
        binding.tvAnswerCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            if (isCollection) R.mipmap.collection_selected else R.mipmap.collection,
            0,
            0
        )
    }

    /**
     * 模式切换
     */
    private fun showAnswerSetting() {
        // Confirming applies the light scheme: white pager, blue bars and gray question text.
        // Cancelling applies the dark scheme: #242424 backgrounds and white text.
        ModeSettingDialog.create(this)
            .setListener(object : ACommonConfirmMode() {
                override fun onConfirm() {
                    super.onConfirm()

                    binding.viewPagerAnswerQuestion.setBackgroundColor(Color.parseColor("#ffffff"))
                    binding.tvAnswerCard.setBackgroundColor(Color.parseColor("#2b7ce8"))
                    binding.tvAnswerCollection.setBackgroundColor(Color.parseColor("#2b7ce8"))
                    binding.tvAnswerSetting.setBackgroundColor(Color.parseColor("#2b7ce8"))
                    binding.tvAnswerTime.setBackgroundColor(Color.parseColor("#2b7ce8"))
                    binding.questionTabBar.setBackgroundColor(Color.parseColor("#2b7ce8"))
                    setBackColor(Color.GRAY)
                }

                override fun onCancel() {
                    super.onCancel()
                    binding.viewPagerAnswerQuestion.setBackgroundColor(Color.parseColor("#242424"))
                    binding.tvAnswerCard.setBackgroundColor(Color.parseColor("#242424"))
                    binding.tvAnswerCollection.setBackgroundColor(Color.parseColor("#242424"))
                    binding.tvAnswerSetting.setBackgroundColor(Color.parseColor("#242424"))
                    binding.tvAnswerTime.setBackgroundColor(Color.parseColor("#242424"))
                    binding.questionTabBar.setBackgroundColor(Color.parseColor("#242424"))
                    setBackColor(Color.WHITE)
                }

            })
            .show()
    }

    /**
     * findViewById on the pager returns the first matching descendant among the attached pages, so
     * it recolors that page's views. Every listed id must be present, because the results are used
     * without null checks.
     */
    private fun setBackColor(color: Int) {
        val title = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerTitle)
        val stem = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionStem)
        val correctAnswerTitle = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionRightAnswerText)
        val userAnswerTitle = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionUserAnswerText)
        val resolveTitle = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerResolveTitle)
        val resolveText = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerResolveContent)
        val feedbackTitle = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerFeedbackTitle)
        val feedbackText = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerFeedback)
        val noteTitle = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerNoteTitle)
        val noteButton = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerAddNote)
        val noteText = binding.viewPagerAnswerQuestion.findViewById<TextView>(R.id.tvQuestionAnswerNoteContent)
        val optionView = binding.viewPagerAnswerQuestion.findViewById<LinearLayout>(R.id.llQuestionOptions)

        // Each option row must contain both a title view and a content view.
        for (i in 0 until optionView.childCount) {
            val optionTitle = optionView.getChildAt(i).findViewById<TextView>(R.id.tvItemOptionTitle)
            optionTitle.setTextColor(color)
            val optionContent = optionView.getChildAt(i).findViewById<TextView>(R.id.tvItemOptionContent)
            optionContent.setTextColor(color)
        }

        title.setTextColor(color)
        stem.setTextColor(color)
        correctAnswerTitle.setTextColor(color)
        userAnswerTitle.setTextColor(color)
        resolveTitle.setTextColor(color)
        resolveText.setTextColor(color)
        feedbackTitle.setTextColor(color)
        feedbackText.setTextColor(color)
        noteTitle.setTextColor(color)
        noteButton.setTextColor(color)
        noteText.setTextColor(color)
    }

    /**
     * 暂停答题计时
     */
    private fun showTimerPauseDialog() {
        // Stops the clock and keeps the elapsed time as now minus base. Suppose base was 1000 and
        // the pause comes at 61000: recordingTime becomes 60000. Pressing continue at 90000 sets
        // base to 30000, so the clock shows 60 s again and leaves out the paused time.
        binding.tvAnswerTime.stop()
        recordingTime = SystemClock.elapsedRealtime() - binding.tvAnswerTime.base
        val dialog = AlertDialog.Builder(this).setTitle("休息一下")
            .setMessage("已用时：" + binding.tvAnswerTime.text)
            .setNegativeButton("继续") { dialog, _ ->
                // 重新计时
                dialog.dismiss()
                binding.tvAnswerTime.base =
                    SystemClock.elapsedRealtime() - recordingTime
                binding.tvAnswerTime.start()

            }
            .create()
        dialog.show()
        // Touches outside the dialog no longer dismiss it, so the continue button is the way to
        // restart the clock.
        dialog.setCanceledOnTouchOutside(false)
        // The dialog's buttons only exist after show(), so the colour is set after that call.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ResourceUtils.getColor(R.color.black))
    }

    /**
     * 答题卡显示
     * 按当前顺序显示答题卡
     * 按做题记录显示答题卡
     */
    private fun showAnswerCardDialog() {
        // Both branches show the same answer card, fed with the record map serialized to JSON in
        // page order. Picking a page jumps the pager there. Confirm goes to submission. Cancel
        // deletes this chapter's records, returns an answered count of 0 with topicCode, and
        // closes the screen. The single branch also passes the question id from KEY_QUESTION_ID.
        // The clock is stopped when the card opens and is not restarted here.
        if (single != "single") {
            val dialog = AnswerQuestionCardDialog.create(this)
            dialog.setSwitchQuestionListener { currentPage ->
                    binding.viewPagerAnswerQuestion.currentItem = currentPage
                    dialog.dismiss()
                }.setListener(object : ACommonConfirmCancel() {
                    override fun onConfirm() {
                        super.onConfirm()
                        skipToExamResultPage()
                    }

                    override fun onCancel() {
                        super.onCancel()

                        // 删除当前记录
                        removeRecord()

                        //返回数据
                        val intent = Intent()
                        intent.putExtra(KEY_PRACTISE_ALREADY_COUNT, 0)
                        intent.putExtra("topicCode", code)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
                .setAnswerResolveFlag(answerResolveFlag)
                .setData(Gson().toJson(answerQuestionRecordMap.values)) // 设置答题数据
                .show()
            binding.tvAnswerTime.stop()
        } else {
            val dialog = AnswerQuestionCardDialog.create(this)
            dialog.setSwitchQuestionListener { currentPage ->
                    binding.viewPagerAnswerQuestion.currentItem = currentPage
                    dialog.dismiss()
                }.setListener(object : ACommonConfirmCancel() {
                    override fun onConfirm() {
                        super.onConfirm()
                        skipToExamResultPage()
                    }

                    override fun onCancel() {
                        super.onCancel()

                        //删除当前记录
                        removeRecord()

                        //返回数据
                        val intent = Intent()
                        intent.putExtra(KEY_PRACTISE_ALREADY_COUNT, 0)
                        intent.putExtra("topicCode", code)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
                .setAnswerResolveFlag(answerResolveFlag)
                .setQuestionId(intent.getLongExtra(KEY_QUESTION_ID, 0L))
                .setData(Gson().toJson(answerQuestionRecordMap.values)) // 设置答题数据
                .show()

            binding.tvAnswerTime.stop()
        }
    }

    /**
     * The DAO delete runs on a plain background thread, with no result or error handling. The
     * callers finish the activity straight after starting it, without waiting for the delete.
     */
    private fun removeRecord() {
        object : Thread() {
            override fun run() {
                //删除指定章节的
                BusinessDatabase.getInstance(this@AnswerQuestionActivity)
                    .recordsDao.removeRecordByCode(
                        PreferenceUtils.getInstance().userId,
                        code
                    )
            }
        }.start()
    }

    /*
     * 设置题目碎片及答题记录
     */
    private fun setFragments(data: List<ListQuestionRelation>?, recordList: List<Records>?, currentIdx: Int) {
        // Rebuilds the pages and the record map from scratch, so a second call replaces the first.
        // Suppose data has ids [10, 11] and there is one record for 11 with isRight 1 and answer
        // "A". Key 0 then gets a bean with only id 10, key 1 gets (true, true, "A", 11,
        // parentIdAll), and allQuestionIds becomes "10,11".
        fragments.clear()
        //题目总数
        data?.let { questionCount = data.size }
        answerQuestionRecordMap = LinkedHashMap()
        val questionIds = StringBuilder()
        if (data != null) {
            for (i in data.indices) {
                val bean = data[i]
                // Inside the loop data is never empty, so each fragment gets data.size as the
                // total.
                val fragment = AnswerQuestionFragment.newInstance(
                    bean.questionId,
                    if (data.isNotEmpty()) data.size else count,
                    answerResolveFlag,
                    bean.typeCode,
                    code,
                    sourceType,
                    ""
                )
                fragments.add(fragment)

                var recordBean = AnswerQuestionRecordBean(questionId = bean.questionId)

                // 取第一条匹配的做题记录
                if (recordList != null) {
                    for (record in recordList) {
                        // Record ids are narrowed to Int before comparing. A matching record must
                        // have a userAnswer and a parentIdAll, or the !! throws. Only the first
                        // match per question is used.
                        if (record.questionId!!.toInt() == bean.questionId) {
                            recordBean = AnswerQuestionRecordBean(
                                record.isRight == 1,
                                true,
                                record.userAnswer!!,
                                bean.questionId,
                                record.parentIdAll!!
                            )
                            break
                        }
                    }
                }

                answerQuestionRecordMap[i] = recordBean

                questionIds.append(bean.questionId)
                if (i != data.size - 1) questionIds.append(",")
            }
            // The pager gets the whole list at once, after the map is complete, so onPageSelected
            // and the collection logic find an entry for every page.
            adapter.setFragments(fragments)
            binding.viewPagerAnswerQuestion.offscreenPageLimit = adapter.count
            allQuestionIds = questionIds.toString()
        }

    }

    /**
     * The handle opened in initData; it stays null until initData runs.
     */
    fun getDatabase(): SQLiteDatabase? {
        return database
    }

    fun getParentIdAll(): String {
        return parentIdAll
    }

    fun getMkQuestionId(): Long {
        return mkQuestionId
    }

    fun getQuestionSingle(): String {
        return single
    }

    /**
     * Reads the pager directly, so it is right even when onPageSelected has not fired;
     * currentItemIndex changes only in that callback.
     */
    fun getCurrentIndex(): Int {
        return binding.viewPagerAnswerQuestion.currentItem
    }

    /**
     * Moves one page past the last selected page. ViewPager keeps the target in range, so on the
     * last page the call has no effect.
     */
    fun skipNextQuestionPage() {
        toast(currentItemIndex.toString())
        binding.viewPagerAnswerQuestion.currentItem = currentItemIndex + 1
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            super.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }


    /**
     * 结果显示
     */
    fun skipToExamResultPage() {
        // Guests only see a login prompt, and nothing is submitted. For logged-in users, a page
        // counts as answered when its record has a non-empty userAnswer. With 10 pages and 7
        // answered, 7 < 10, so the user confirms before submitting. With every page answered,
        // submission starts at once.
        if (!PreferenceUtils.getInstance().isLogin) {
            AlertDialog.Builder(this)
                .setTitle("您当前为游客登录")
                .setMessage("为保证您的权益，方便您购买课程进行同步，建议您进行登录/注册")
                .setPositiveButton("登录/注册"
                ) { dialog, _ ->
                    LoginActivity.skipToLoginActivityPage(this)
                    dialog.dismiss()
                }
                .setNegativeButton("取消"
                ) { dialog, _ -> dialog.dismiss() }
                .create().show()
        } else {
            //判断上交的时候是否有未做完的题目
            var answeredCount = 0
            for (entry in answerQuestionRecordMap.entries) {
                if (!TextUtils.isEmpty(entry.value.userAnswer)) {
                    answeredCount++
                }
            }

            if (answeredCount < fragments.size) {
                AlertDialog.Builder(this)
                    .setMessage("您还有题目未做完，确定交卷吗")
                    .setPositiveButton("确定"
                    ) { dialog, which ->
                        submitReport()
                    }
                    .setNegativeButton("取消"
                    ) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            } else {
                submitReport()
            }
        }
    }

    /**
     * Marks the history row as submitted in the background, and in the same call opens the result
     * page and finishes. The result page may open before the update completes, and the success or
     * error toast may show after this screen is gone.
     */
    fun submitReport() {
        BusinessDatabase.getInstance(this)
            .mkQuestionDao.updateUncompletedPractiseHistory(mkQuestionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onComplete() {
                        toast("保存成功")
                    }

                    override fun onError(e: Throwable) {
                        // 显示异常信息
                        e.message?.let { toast(it) }
                    }

                }
            )

        //交卷后跳转报告页
        val intent = Intent(this, ExamResultActivity::class.java)
        // The result page gets the chapter code, study mode, history id, title and parent chapter
        // code.
        intent.putExtra("chapterCode", code)
        intent.putExtra("studyMode", currentQuestionMode)
        intent.putExtra("mkQuestionId", mkQuestionId)
        intent.putExtra("topicTitle", title)
        intent.putExtra("parentChapterCode", parentChapterCode)
        startActivity(intent)
        finish()
    }

    fun getChapterCode(): String {
        return code
    }

    fun getQuestionMode(): Int {
        return currentQuestionMode
    }


    /**
     * 退出设置
     */
    private fun showExitDialog() {
        // Both buttons only dismiss the dialog.
        AlertDialog.Builder(this)
            .setMessage("是否需要退出本次练习")
            .setNegativeButton("否") { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton("是") { dialog, which ->
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Returns null when the map has no entry for the current page, as before initQuestionData or
     * setFragments has run.
     */
    fun getCurrentAnswerQuestionRecord(): AnswerQuestionRecordBean? {
        return answerQuestionRecordMap[getCurrentIndex()]
    }

    /**
     * 获取总用时(秒)
     */
    private fun getTotalTime(): Int {
        // Parses the chronometer text into seconds. Seven characters are read as H:MM:SS, so
        // "1:02:03" gives 3723. Five characters are read as MM:SS, so "02:03" gives 123. Any other
        // length returns 0.
        val time = binding.tvAnswerTime.text.toString()
        if (time.length == 7) {
            val times = time.split(":")
            return Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(
                times[2]
            )
        } else if (time.length == 5) {
            val times = time.split(":")
            return Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1])
        }
        return 0
    }

    //传入当前科目的上级章节Code
    private fun getChapterList(itemcode: String, opt: String) {
        // Looks up chapters by code. While the result is non-empty, it calls itself again with the
        // first row's parentId, which walks up the chain until a code has no rows.
        ListBeanDatabaseDao.getInstance().getChapterListByCode(database, itemcode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.size > 0) {
                    val parentId = it[0].parentId
                    var optFlag = optType == "collect"
                    val isAdd = "add" == opt

                    if (optFlag && isAdd) {
                        optFlag = false
                    }

                    getChapterList(parentId, opt)
                }

            }
    }
}
