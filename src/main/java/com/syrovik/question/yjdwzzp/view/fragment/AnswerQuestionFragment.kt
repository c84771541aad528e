/*
 * Shows one question of a practice session inside AnswerQuestionActivity and records the user's
 * answer to it. On lazy load it reads its arguments, then asynchronously loads the question from
 * the host's question database, the user's note and the collection state for the question. The
 * question's stem, options and resolution are decoded with AESUtils and parsed with Gson. Option
 * rows are then built and marked from any earlier answer. Single-choice questions are answered on
 * tap, multiple-choice questions by toggling rows and pressing a confirm button, and other types
 * by revealing the answer. Every answer updates the host's current record, increments the
 * practise-history count and writes answer and error records to BusinessDatabase. Collection and
 * note state are shared with the host, which must be an AnswerQuestionActivity because every cast
 * here assumes it.
 */
package com.syrovik.question.yjdwzzp.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.database.business.room.BusinessDatabase
import com.syrovik.question.yjdwzzp.database.business.room.entity.Collect
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import com.syrovik.question.yjdwzzp.database.business.room.entity.Note
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records
import com.syrovik.question.yjdwzzp.database.question.room.dao.QuestionDatabaseDao
import com.syrovik.question.yjdwzzp.database.question.room.entity.Question
import com.syrovik.question.yjdwzzp.databinding.FragmentAnswerQuestionBinding
import com.syrovik.question.yjdwzzp.entity.QuestionOptionBean
import com.syrovik.question.yjdwzzp.network.CommonNetworkRequestUtils
import com.syrovik.question.yjdwzzp.network.base.BaseObserver
import com.syrovik.question.yjdwzzp.network.exception.HandleHttpException
import com.syrovik.question.yjdwzzp.utils.AESUtils
import com.syrovik.question.yjdwzzp.utils.AndroidUtils
import com.syrovik.question.yjdwzzp.utils.ConstantUtils
import com.syrovik.question.yjdwzzp.utils.HtmlUtils
import com.syrovik.question.yjdwzzp.utils.LogUtils
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils
import com.syrovik.question.yjdwzzp.utils.TimeUtils
import com.syrovik.question.yjdwzzp.utils.toast
import com.syrovik.question.yjdwzzp.view.activity.AnswerQuestionActivity
import com.syrovik.question.yjdwzzp.view.activity.AnswerResolveFeedBackActivity
import com.syrovik.question.yjdwzzp.view.activity.LoginActivity
import com.syrovik.question.yjdwzzp.view.activity.MemberCenterActivity
import com.syrovik.question.yjdwzzp.view.activity.NotesActivity
import com.syrovik.question.yjdwzzp.view.base.BaseLazyFragment
import com.syrovik.question.yjdwzzp.view.helper.LoginSingleton

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AnswerQuestionFragment : BaseLazyFragment<FragmentAnswerQuestionBinding>() {

    /**
     * Id of the stored note for this question, set only when getQuestionNoteInfo finds one; it is
     * passed to NotesActivity, so it stays null for a question with no note yet.
     */
    private var noteId: String? = null
    /**
     * Number of questions in the session, shown as "/N" and compared with the host's index plus
     * one to detect the last question (index 9 of 10 is last).
     */
    private var totalCount = 0
    /**
     * Collection entry for this question, filled by the database lookup or by collectionQuestion
     * and cleared by removeCollection; the host reads it through getCollectionBean.
     */
    private var collection: Collect? = null
    /**
     * Starts as the argument value, is replaced by the id of the loaded question, and can also be
     * overwritten by collectionQuestion.
     */
    private var questionId = 0
    /**
     * Snapshot of the host's index taken in lazyLoad and used only for the displayed position; the
     * click handlers read the host's live index instead.
     */
    private var currentIndex = 0
    /**
     * When true, the resolution is shown at once and the option rows are disabled; lazyLoad
     * overwrites this default with the argument, which falls back to false.
     */
    private var isAnswerResolve = true
    /**
     * 1 means single choice or true/false, 2 and 3 mean multiple choice, and any other value is
     * handled as a question-and-answer item.
     */
    private var currentQuestionType = TYPE_QUESTION_SINGLE
    private var questionKeMuCode: String? = null
    /**
     * Correct answer of the loaded question, comma separated for multiple choice, for example
     * "A,C".
     */
    private var answer = ""
    /**
     * Answer passed in the arguments; when it is non-empty it takes precedence over the answer
     * found in the host's history record.
     */
    private var singleUserAnswer = ""
    /**
     * Decoded resolution text, or the placeholder text when the question has none.
     */
    private var resolve = ""
    private var itemCode = ""

    /**
     * Source marker from the arguments; the values -1 and 3 keep the correct answer hidden while
     * the question is unanswered.
     */
    private var sourceType = 0

    override fun setLayoutViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAnswerQuestionBinding {
        // Inflated without attaching to the container, which the fragment framework attaches
        // itself.
        return FragmentAnswerQuestionBinding.inflate(inflater, container, false)
    }

    /**
     * Runs once the page becomes visible. It reads the arguments first, because the loads below
     * depend on questionId, and then starts three independent asynchronous loads.
     */
    override fun lazyLoad() {
        arguments?.let {
            questionId = it.getInt(KEY_QUESTION_ID)
            singleUserAnswer = it.getString(KEY_USER_ANSWER).toString()
            totalCount = it.getInt(KEY_QUESTION_TOTAL_COUNT)
            binding.tvQuestionTotalCount.text = "/$totalCount"
            isAnswerResolve = it.getBoolean(KEY_ANSWER_RESOLVE_FLAG, false)
            // newInstance always puts both codes, so the non-null assertions hold for fragments
            // created through it.
            questionKeMuCode = it.getString(KEY_QUESTION_KE_MU_CODE)!!
            itemCode = it.getString(KEY_QUESTION_ITEM_CODE)!!


            sourceType = it.getInt(KEY_SOURCE_TYPE)

        }
        activity?.let {
            // Throws ClassCastException if the host is any other activity.
            currentIndex = (it as AnswerQuestionActivity).getCurrentIndex()
            binding.tvQuestionCurrentIndex.text = (currentIndex + 1).toString()
        }
        // Resets the host's collection icon to uncollected before the lookup, which switches it
        // back to collected only if a stored entry is found.
        setParentCollectionStyle(false)
        getCollectionInfo()
        getQuestion()
        getQuestionNoteInfo()
        // All four buttons route into the onClick override below.
        binding.tvQuestionAnswerAddNote.setOnClickListener(this)
        binding.tvQuestionAnswerFeedback.setOnClickListener(this)
        binding.btnMultipleChooseSure.setOnClickListener(this)
        binding.viewAnswerBtn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Adds or edits the note for this question.
            R.id.tvQuestionAnswerAddNote -> {//添加笔记
                skipToAddNotePage()
            }
            // Opens the feedback page.
            R.id.tvQuestionAnswerFeedback -> {//反馈
                skipToFeedbackPage()
            }
            // Reveal button for question-and-answer items. It stores the item as answered with an
            // empty answer and not right, so generateRecord also writes an error record, then
            // shows "无" for both the correct and the user's answer.
            R.id.viewAnswerBtn -> {
                updatePractiseHistoryQuestionRecord(false, "")
                generateRecord("", false)
                binding.viewAnswerBtn.visibility = View.GONE
                binding.clQuestionResolveLayout.visibility = View.VISIBLE
                binding.tvQuestionRightAnswerText.text =
                    HtmlUtils.convertHtmlText("正确答案 ", "无", "#FF018786")
                binding.tvQuestionUserAnswerText.text =
                    HtmlUtils.convertHtmlText("您的答案", "无", "#FE3E4F")
                binding.tvQuestionAnswerResolveContent.text =
                    HtmlUtils.convertHtml(
                        resolve,
                        requireContext(),
                        binding.tvQuestionAnswerResolveContent
                    )
            }
            // Confirm button for multiple choice. Outside resolve mode it first reveals the
            // resolution panel; in resolve mode it instead moves on (VIP users on the last
            // question go to the result page). Only after that does it check and grade the
            // selection.
            R.id.btnMultipleChooseSure -> {//多选
                if (!isAnswerResolve) {
                    binding.clQuestionResolveLayout.visibility = View.VISIBLE
                    binding.btnMultipleChooseSure.visibility = View.GONE
                } else {
                    if (PreferenceUtils.getInstance().isVip) {
                        if (totalCount == (requireActivity() as AnswerQuestionActivity).getCurrentIndex() + 1) {
                            (requireActivity() as AnswerQuestionActivity).skipToExamResultPage()
                        } else {
                            (requireActivity() as AnswerQuestionActivity).skipNextQuestionPage()
                        }
                    } else {
                        (requireActivity() as AnswerQuestionActivity).skipNextQuestionPage()
                    }
                }

                // Collects the titles of rows whose tag is "1" (set by setUndefinedChoice) into a
                // comma-terminated string, for example "A,C,".
                val selectedBuilder = StringBuilder()
                for (i in 0 until binding.llQuestionOptions.childCount) {
                    val childView = binding.llQuestionOptions.getChildAt(i)
                    val tvOptionTitle =
                        childView.findViewById<TextView>(R.id.tvItemOptionTitle)
                    val optionTitleText = tvOptionTitle.text.toString()

                    val selected: String? = AndroidUtils.getViewStringTag(tvOptionTitle)
                    if (TextUtils.equals("1", selected)) {
                        selectedBuilder.append(optionTitleText)
                        selectedBuilder.append(",")
                    }
                }

                // With no row selected it only toasts and returns, so nothing is recorded; the
                // visibility or navigation step above has already run by then.
                if ("" == selectedBuilder.toString()) {
                    toast("请至少选择一项")
                    return
                }
                // Repaints each row: a title found in the correct answer string is marked right, a
                // selected title not in it is marked wrong, and the rest are normal. The check is
                // a substring test on the answer string.
                for (i in 0 until binding.llQuestionOptions.childCount) {
                    val childView = binding.llQuestionOptions.getChildAt(i)
                    val tvOptionTitle =
                        childView.findViewById<TextView>(R.id.tvItemOptionTitle)
                    val optionTitleText = tvOptionTitle.text.toString()
                    if (answer.contains(optionTitleText)) {
                        tvOptionTitle.setBackgroundResource(R.mipmap.question_options_right_dx)
                    } else {
                        if (selectedBuilder.contains(optionTitleText) && !answer.contains(
                                optionTitleText
                            )
                        ) {
                            tvOptionTitle.setBackgroundResource(R.mipmap.question_options_error_dx)
                        } else {
                            tvOptionTitle.setBackgroundResource(R.mipmap.question_options_normal_dx)
                        }
                    }
                }

                // The builder is non-empty at this point, so dropping its last character removes
                // only the trailing comma.
                val userAnswer =
                    selectedBuilder.substring(0, selectedBuilder.length - 1) //去除末尾的逗号
                val selectedAnswers: List<String> =
                    userAnswer.split(",")
                val answerIsRight: Boolean
                val selectedAnswerArr: Array<String?> = selectedAnswers.toTypedArray()
                val correctAnswerArr: Array<String?> =
                    answer.split(",").toTypedArray()
                // The answer counts as right only when both lists have the same size and every
                // selected title appears in the correct list. With answer "A,C": "A,C" is right,
                // "A" fails on size, and "A,B" fails because "B" has no match. Each row appends
                // its title at most once, so duplicates cannot inflate the match.
                answerIsRight = if (selectedAnswerArr.size == correctAnswerArr.size) {
                    var flag = false
                    for (s in selectedAnswerArr) {
                        var doneCount = 0
                        for (s1 in correctAnswerArr) {
                            if (s == s1) {
                                doneCount++
                            }
                        }
                        if (doneCount != 0) {
                            flag = true
                        } else {
                            flag = false
                            break
                        }
                    }
                    flag
                } else {
                    false
                }

                //修改练习历史步骤的做题状态等信息
                updatePractiseHistoryQuestionRecord(
                    answerIsRight,
                    selectedBuilder.toString()
                )
                // The stored user answer keeps the trailing comma, for example "A,C,".
                generateRecord(selectedBuilder.toString(), answerIsRight)
                binding.tvQuestionRightAnswerText.text =
                    HtmlUtils.convertHtmlText("正确答案 ", answer, "#FF018786")
                binding.tvQuestionUserAnswerText.text =
                    HtmlUtils.convertHtmlText(
                        "您的答案",
                        selectedBuilder.toString(),
                        "#FE3E4F"
                    )
                binding.tvQuestionAnswerResolveContent.text =
                    HtmlUtils.convertHtml(
                        resolve,
                        requireContext(),
                        binding.tvQuestionAnswerResolveContent
                    )
            }
            else -> {
            }
        }
    }

    /**
     * Starts the feedback page without passing any question data.
     */
    private fun skipToFeedbackPage() {
        context?.let {
            startActivity(Intent(it, AnswerResolveFeedBackActivity::class.java))
        }
    }

    /**
     * Registered as a field initializer, so it exists before the fragment starts, as the Activity
     * Result API requires. When NotesActivity returns RESULT_OK with a "questionNote" extra, that
     * text replaces the displayed note.
     */
    private val startAddNoteLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            data?.let { intent ->
                //获取笔记内容
                intent.getStringExtra("questionNote")?.let { noteContent ->
                    binding.tvQuestionAnswerNoteContent.text = noteContent
                }
            }
        }
    }

    /**
     * Passes the question id, chapter code, current note id (null if none), the host's parentIdAll
     * and the displayed note text, so NotesActivity can edit an existing note rather than create a
     * new one.
     */
    private fun skipToAddNotePage() {
        val intent = Intent(requireContext(), NotesActivity::class.java)
        intent.putExtra("questionId", questionId)
        intent.putExtra("chapterCode", chapterCode)
        intent.putExtra("questionNoteId", noteId)
        intent.putExtra("parentIdAll", (activity as AnswerQuestionActivity).getParentIdAll())
        intent.putExtra("questionNote", binding.tvQuestionAnswerNoteContent.text.toString())
        startAddNoteLauncher.launch(intent)
    }

    /**
     * Looks up the note for this question and user on the io scheduler. On success it keeps the
     * note id for later edits and shows the content; any error, including no note found, is
     * ignored and leaves the text unchanged.
     */
    private fun getQuestionNoteInfo() {
        val questionNoteText = binding.tvQuestionAnswerNoteContent.text
        context?.let {
            BusinessDatabase.getInstance(it).notesDao.getNotes(
                questionId.toString(),
                PreferenceUtils.getInstance().userId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ note: Note ->
                    noteId = note.id.toString()
                    binding.tvQuestionAnswerNoteContent.text = note.content
                }) { throwable: Throwable -> }
        }
    }

    /**
     * Looks up whether the user collected this question. A hit stores the entry and sets the host
     * icon to collected; errors are swallowed, so the icon stays uncollected.
     */
    private fun getCollectionInfo() {
        BusinessDatabase.getInstance(requireContext()).collectionDao
            .getCollection(questionId.toString(), PreferenceUtils.getInstance().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ collect: Collect ->
                collection = collect
                setParentCollectionStyle(true)
            }) { throwable: Throwable -> }
    }

    /**
     * Does nothing when the host has no question database. Because Observable.just evaluates its
     * argument immediately, queryQuestion runs on the calling thread; only delivery of the result
     * goes through schedulersTransform, and onSuccess hands it to setQuestionResult.
     */
    private fun getQuestion() {
        (requireActivity() as AnswerQuestionActivity).getDatabase()?.let {
            Observable.just(QuestionDatabaseDao.getInstance().queryQuestion(it, questionId))
                .compose(
                    CommonNetworkRequestUtils.getInstance().schedulersTransform(
                        object : BaseObserver<Question?>() {
                            override fun onSuccess(data: Question?) {
                                setQuestionResult(data)
                            }

                            override fun onFail(e: HandleHttpException.ResponseException) {}
                        }
                    )
                )
        }
    }

    /**
     * Renders the loaded question. It sets the type label and button visibility, decodes the
     * resolution, stem and options, and rebuilds the option rows marked from any earlier answer.
     * It then decides whether to show the answer panel. A null question leaves the page untouched.
     */
    private fun setQuestionResult(data: Question?) {
        data?.let {
            currentQuestionType = it.questionType
            questionId = it.id.toInt()
            val questionType: String = when (currentQuestionType) {
                TYPE_QUESTION_SINGLE -> "单选题/判断题"
                TYPE_QUESTION_MULTIPLE, TYPE_QUESTION_UNDEFINED -> "多选题/不定项选择题"
                else -> "问答题"
            }
            // Choice questions hide the reveal button; the confirm button stays hidden until
            // setUndefinedChoice finds a selection. Other types hide the confirm button and show
            // the reveal button.
            if (currentQuestionType == TYPE_QUESTION_MULTIPLE || currentQuestionType == TYPE_QUESTION_UNDEFINED || currentQuestionType == TYPE_QUESTION_SINGLE) {
                binding.viewAnswerBtn.visibility = View.GONE
            } else {
                binding.btnMultipleChooseSure.visibility = View.GONE
                binding.viewAnswerBtn.visibility = View.VISIBLE
            }
            //解析模式下直接显示解析
            if (isAnswerResolve) {
                binding.btnMultipleChooseSure.visibility = View.GONE
                binding.clQuestionResolveLayout.visibility = View.VISIBLE
                binding.viewAnswerBtn.visibility = View.GONE
            }
            binding.tvQuestionType.text = questionType
            answer = it.answer
            resolve = it.resolve.toString()
            if (resolve == "") {
                resolve = "暂无解析"
            } else {
                resolve = AESUtils.decode(resolve)
            }

            //题干
            val stem = AESUtils.decode(it.question)
            binding.tvQuestionStem.text =
                HtmlUtils.convertHtml(
                    stem,
                    requireContext(),
                    binding.tvQuestionStem
                )
            // The option list is stored as encoded JSON; after decoding, Gson parses it into
            // QuestionOptionBean items, and options stays null if the parse yields nothing.
            val optionType = object : TypeToken<List<QuestionOptionBean>>() {}.type
            val questionAnswersJson: String =
                AESUtils.decode(it.answerJson)
            val options: List<QuestionOptionBean>? =
                Gson().fromJson(questionAnswersJson, optionType)
            // Clears previous rows so that rendering again does not duplicate options.
            binding.llQuestionOptions.removeAllViews()


            // Reads the user's earlier answer for this question from the host's history record, or
            // "未作答" when the fragment is detached.
            val answerHistoryRecord = if (activity == null)  "未作答" else (activity as AnswerQuestionActivity).getUserAnswerByHistoryRecord(it.id.toInt())

            // 点击监听读取的是该变量的最新值
            var userAnswer = if (singleUserAnswer != "" ) singleUserAnswer else answerHistoryRecord


            options?.let { optionList ->
                for (option in optionList) {
                    val view = layoutInflater.inflate(
                        R.layout.item_question_options,
                        binding.llQuestionOptions,
                        false
                    )
                    val tvOptionTitle = view.findViewById<TextView>(R.id.tvItemOptionTitle)
                    val tvOptionContent = view.findViewById<TextView>(R.id.tvItemOptionContent)
                    tvOptionTitle.text = option.itemDesc
                    tvOptionContent.text = HtmlUtils.convertHtml(
                        option.answer,
                        requireContext(),
                        tvOptionContent
                    )

                    // Multiple choice: for each earlier selection equal to this row's title, the
                    // row is marked right if the correct answer contains it, otherwise wrong.
                    // Any title found in the correct answer is then marked right regardless, so
                    // with answer "A,C" and selection "A,B" both A and C end up right. With no
                    // earlier answer every row is normal.
                    when (it.questionType) {
                        TYPE_QUESTION_MULTIPLE, TYPE_QUESTION_UNDEFINED -> {
                            val userSelectedAnswers = userAnswer.split(",").toTypedArray()
                            if (userAnswer!="") {
                                for (userSelectedAnswer in userSelectedAnswers) {
                                    //选中的选项正确，显示对勾
                                    if (TextUtils.equals(userSelectedAnswer, option.itemDesc) && it.answer.contains(userSelectedAnswer)) {
                                        tvOptionTitle.setBackgroundResource(R.mipmap.question_options_right_dx)
                                        break
                                    }
                                    //选中的选项错误，显示错号
                                    if (TextUtils.equals(userSelectedAnswer, option.itemDesc) && !it.answer.contains(userSelectedAnswer)) {
                                        tvOptionTitle.setBackgroundResource(R.mipmap.question_options_error_dx)
                                        break
                                    }
                                }
                                //正确答案的选项显示对勾
                                if (it.answer.contains(option.itemDesc)) {
                                    tvOptionTitle.setBackgroundResource(R.mipmap.question_options_right_dx)
                                }
                            } else {
                                tvOptionTitle.setBackgroundResource(R.mipmap.question_options_normal_dx)
                            }
                        }
                        // Single choice: a row is right when flagged selected or when it is the
                        // user's answer and that answer is correct. It is wrong when it is the
                        // user's wrong answer. The correct row is shown right except when
                        // unanswered with sourceType -1 or 3, where it stays normal. With answer
                        // "B" and user "A": A wrong, B right, others normal.
                        TYPE_QUESTION_SINGLE -> {
                            val resourceId: Int
                            if (option.selected || (TextUtils.equals(option.itemDesc, userAnswer)
                                        && TextUtils.equals(it.answer, userAnswer))
                            ) {
                                resourceId = R.mipmap.question_options_right
                            } else {
                                //优先显示错误答案
                                if (TextUtils.equals(option.itemDesc, userAnswer)
                                    && !TextUtils.equals(it.answer, userAnswer)
                                ) {
                                    resourceId = R.mipmap.question_options_error
                                } else if (TextUtils.equals(option.itemDesc, it.answer)) {
                                    if (userAnswer == "") {
                                        if (sourceType == -1 || sourceType==3  ) {
                                            resourceId = R.mipmap.question_options_normal
                                        } else {
                                            resourceId = R.mipmap.question_options_right
                                        }
                                    } else {
                                        resourceId = R.mipmap.question_options_right
                                    }
                                } else {
                                    resourceId = R.mipmap.question_options_normal
                                }
                            }
                            tvOptionTitle.setBackgroundResource(resourceId)
                        }
                    }
                    // Disabled rows do not deliver clicks, so resolve mode makes the options
                    // read-only.
                    view.isEnabled = !isAnswerResolve
                    view.setOnClickListener { _ ->

                        // From the tenth question on (host index 9 or more), users without VIP get
                        // the purchase or login dialog instead of answering.
                        if ((requireActivity() as AnswerQuestionActivity).getCurrentIndex() >= 9 && !PreferenceUtils.getInstance().isVip) {
                            showBuyVipDialog()
                        } else {
                            when (currentQuestionType) {
                                TYPE_QUESTION_SINGLE -> {
                                    // Correctness is decided by comparing the row's title with the
                                    // question's answer string.
                                    setSingleChoice(
                                        option,
                                        tvOptionTitle,
                                        TextUtils.equals(option.itemDesc, it.answer),
                                        it,
                                        userAnswer
                                    )
                                }
                                TYPE_QUESTION_MULTIPLE, TYPE_QUESTION_UNDEFINED -> {
                                    setUndefinedChoice(option, tvOptionTitle)
                                }
                            }
                        }
                    }
                    binding.llQuestionOptions.addView(view)
                }
            }
            //显示答案与解析
            val single = (requireActivity() as AnswerQuestionActivity).getQuestionSingle()
            if (TextUtils.isEmpty(userAnswer) && (sourceType == -1 || sourceType==3) && single != "single") {
                return
            }

            // Otherwise the panel is shown: multiple choice hides its confirm button, and every
            // other type hides the reveal button.
            binding.clQuestionResolveLayout.visibility = View.VISIBLE
            when (it.questionType) {
                TYPE_QUESTION_MULTIPLE, TYPE_QUESTION_UNDEFINED -> binding.btnMultipleChooseSure.visibility =
                    View.GONE
                else -> binding.viewAnswerBtn.visibility = View.GONE
            }
            binding.tvQuestionRightAnswerText.text =
                HtmlUtils.convertHtmlText("正确答案 ", answer, "#FF018786")
            // The placeholder is for the display text alone; the rows' listeners still read the
            // empty answer.
            binding.tvQuestionUserAnswerText.text =
                HtmlUtils.convertHtmlText("你的答案 ", userAnswer.ifEmpty { "未作答" }, "#FF0000")
            binding.tvQuestionAnswerResolveContent.text =
                HtmlUtils.convertHtml(
                    resolve,
                    requireContext(),
                    binding.tvQuestionAnswerResolveContent
                )
        }
    }

    /**
     * Handles a tap on a single-choice row. If an answer already exists for this question it does
     * nothing, so a question answered earlier cannot be answered again. Otherwise it records the
     * answer, fills the answer panel, marks the rows and locks them. It then stays on the page or
     * moves on depending on the current mode.
     */
    private fun setSingleChoice(
        option: QuestionOptionBean,
        tvOptionTitle: TextView,
        isRight: Boolean,
        data: Question?,
        userAnswer: String
    ) {
            //单选题/判断题
            if (!TextUtils.isEmpty(userAnswer)) {
                return
            }
            // Both record writers get the tapped row's title as the user answer.
            updatePractiseHistoryQuestionRecord(isRight, tvOptionTitle.text.toString())
            generateRecord(tvOptionTitle.text.toString(), isRight)
            // The flag lives on the in-memory option only; setQuestionResult reparses the options
            // from JSON each time.
            option.selected = true
            binding.tvQuestionUserAnswerText.text =
                HtmlUtils.convertHtmlText(
                    "您的答案 ",
                    option.itemDesc,
                    if (isRight) "#52b370" else "#FE3E4F"
                )

            // data comes from the let block in setQuestionResult, so the assertion holds.
            binding.tvQuestionRightAnswerText.text =
                HtmlUtils.convertHtmlText("正确答案 ", data!!.answer, "#FF018786")

            // Decodes the resolution again from the question itself, using the placeholder when it
            // is null or empty.
            val resolveText =
                if ("" == data.resolve || data.resolve == null) {
                    "暂无解析"
                } else {
                    AESUtils.decode(data.resolve)
                }
            binding.tvQuestionAnswerResolveContent.text =
                HtmlUtils.convertHtml(
                    resolveText,
                    requireContext(),
                    binding.tvQuestionAnswerResolveContent
                )
            tvOptionTitle.setBackgroundResource(if (isRight) R.mipmap.question_options_right else R.mipmap.question_options_error)
            // On a wrong tap every row is repainted: the correct one right, the tapped one wrong,
            // all others normal.
            if (!isRight) {
                for (i in 0 until binding.llQuestionOptions.childCount) {
                    val childView = binding.llQuestionOptions.getChildAt(i)
                    val tvChildTitle =
                        childView.findViewById<TextView>(R.id.tvItemOptionTitle)
                    val optionTitle = tvChildTitle.text.toString()
                    if (TextUtils.equals(optionTitle, data.answer)) {
                        tvChildTitle.setBackgroundResource(R.mipmap.question_options_right)
                    } else if (!TextUtils.equals(option.itemDesc, data.answer) && TextUtils.equals(optionTitle, option.itemDesc)
                    ) {
                        tvChildTitle.setBackgroundResource(R.mipmap.question_options_error)
                    } else {
                        tvChildTitle.setBackgroundResource(R.mipmap.question_options_normal)
                    }
                }

            }
            // Disabling every row makes the first tap final.
            for (i in 0 until binding.llQuestionOptions.childCount) {
                val childView = binding.llQuestionOptions.getChildAt(i)
                childView.isEnabled = false
            }
            // In mode 1 the resolution appears in place. Otherwise the panel is hidden and the
            // host moves on: a VIP user on the last question goes to the result page, and everyone
            // else goes to the next question, including non-VIP users on the last one.
            if (ConstantUtils.DEFAULT_QUESTION_TYPE_CURRENT_MODE == 1) {
                binding.clQuestionResolveLayout.visibility = View.VISIBLE
            } else {
                binding.clQuestionResolveLayout.visibility = View.GONE
                if (PreferenceUtils.getInstance().isVip) {
                    if (totalCount == (requireActivity() as AnswerQuestionActivity).getCurrentIndex() + 1) {
                        (requireActivity() as AnswerQuestionActivity).skipToExamResultPage()
                        return
                    }
                }
                (requireActivity() as AnswerQuestionActivity).skipNextQuestionPage()
            }


    }

    /**
     * Toggles a multiple-choice row. The title view's tag "1" or "0" is the selection state that
     * the confirm handler reads. After the toggle, the confirm button is shown only while at least
     * one row is selected, so deselecting the last row hides it again.
     */
    private fun setUndefinedChoice(
        option: QuestionOptionBean,
        tvOptionTitle: TextView
    ) {
            //多选题
            val selected = AndroidUtils.getViewStringTag(tvOptionTitle)
            if (TextUtils.equals("1", selected)) {
                tvOptionTitle.setBackgroundResource(R.mipmap.question_options_normal_dx)
                tvOptionTitle.tag = "0"
            } else {
                tvOptionTitle.setBackgroundResource(R.mipmap.question_options_selected_dx)
                tvOptionTitle.tag = "1"
            }

            val selectedBuilder = StringBuilder()
            for (i in 0 until binding.llQuestionOptions.childCount) {
                val childView = binding.llQuestionOptions.getChildAt(i)
                val tvChildTitle =
                    childView.findViewById<TextView>(R.id.tvItemOptionTitle)
                val optionTitleText = tvChildTitle.text.toString()
                val childSelected: String? = AndroidUtils.getViewStringTag(tvChildTitle)
                if (TextUtils.equals("1", childSelected)) {
                    selectedBuilder.append(optionTitleText)
                    selectedBuilder.append(",")
                }
            }
            if ("" == selectedBuilder.toString()) {
                binding.btnMultipleChooseSure.visibility = View.GONE
            } else {
                binding.btnMultipleChooseSure.visibility = View.VISIBLE
            }

    }

    /**
     * A logged-in user gets a dialog leading to the member center. Otherwise the login flow is set
     * to "questionLogin" before a dialog that opens LoginActivity and backs out of the host.
     */
    private fun showBuyVipDialog() {
        context?.let {
            if (LoginSingleton.getInstance().isLogin()) {
                AlertDialog.Builder(it)
                    .setTitle("您尚未开通题库，加入VIP进行授权")
                    .setMessage("购买后有效期内可以无限制使用APP的所有功能，独享APP里所有的题目和内容")
                    .setPositiveButton(
                        "立即购买"
                    ) { dialog: DialogInterface, which: Int ->
                        startActivity(Intent(it, MemberCenterActivity::class.java))
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                        "取消"
                    ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                    .create().show()
            } else {
                PreferenceUtils.getInstance().setLoginFlow("questionLogin")
                AlertDialog.Builder(it)
                    .setTitle("您未登录，前往【登录】页面进行登录")
                    .setMessage("")
                    .setNegativeButton("取消") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .setPositiveButton("登录/注册") { dialog: DialogInterface, _: Int ->
                        startActivity(Intent(it, LoginActivity::class.java))
                        activity?.onBackPressed()
                    }.create().show()
            }
        }
    }

    /**
     * 更新练习历史问题做题记录
     *
     * @param isRight    是否答对
     * @param userAnswer 用户答案
     */
    private fun updatePractiseHistoryQuestionRecord(isRight: Boolean, userAnswer: String) {
        // 修改当前步骤的做题记录
        activity?.let {
            (it as AnswerQuestionActivity).getCurrentAnswerQuestionRecord().let { record ->
                if (record != null) {
                    record.isAnswer = true
                    record.isRight = isRight
                    record.userAnswer = userAnswer
                    record.parentIdAll = (activity as AnswerQuestionActivity).getParentIdAll()
                }
            }
        }
        // Increments the answered count of the host's practise history entry identified by
        // mkQuestionId. This runs on every recorded answer, and a failure only shows its message
        // as a toast.
        BusinessDatabase.getInstance(context)
            .mkQuestionDao
            .updatePractiseHistoryAlreadyNum((activity as AnswerQuestionActivity).getMkQuestionId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {}
                override fun onError(e: Throwable) {
                    e.message?.let { it1 -> toast(it1) }
                }
            })
    }

    /**
     * 生成做题记录，答错时同时生成错题记录
     *
     * @param userAnswer 用户答案
     * @param isRight    回答正确状态
     */
    private fun generateRecord(userAnswer: String, isRight: Boolean) {
        val records = Records()
        val errorRecord = ErrorRecord()
        records.userId = PreferenceUtils.getInstance().userId.toLong()
        records.questionId = questionId.toLong()
        val parentIdAll = (activity as AnswerQuestionActivity).getParentIdAll()
        records.parentIdAll = parentIdAll
        records.isRight = if (isRight) 1 else 0
        records.userAnswer = userAnswer
        // The code is left unset when the fragment is detached.
        if (activity != null) {
            records.code = (activity as AnswerQuestionActivity).getChapterCode()
        }
        errorRecord.userId = PreferenceUtils.getInstance().userId.toLong()
        errorRecord.questionId = questionId.toLong()
        errorRecord.parentIdAll = parentIdAll
        errorRecord.isRight = if (isRight) 1 else 0
        errorRecord.userAnswer = userAnswer
        if (activity != null) {
            errorRecord.code = (activity as AnswerQuestionActivity).getChapterCode()
        }
        //1.生成错题记录，答错才生成
        if (!isRight) {
            context?.let {
                BusinessDatabase.getInstance(it)
                    .errorRecordsDao.generateQuestionRecord(errorRecord)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : CompletableObserver {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onComplete() {
                            LogUtils.logInfo("做题记录添加成功")
                        }

                        override fun onError(e: Throwable) {}
                    })
            }
        }
        //2.生成做题记录
        context?.let {
            BusinessDatabase.getInstance(it)
                .recordsDao.generateQuestionRecord(records)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {
                        LogUtils.logInfo("做题记录添加成功")
                    }

                    override fun onError(e: Throwable) {}
                })
        }
    }

    /**
     * Builds a Collect for the given question and caches it as the current collection; the object
     * is not written to the database here. questionId is replaced before the zero check, so an id
     * of 0 still overwrites it but returns null and keeps the previous collection.
     */
    fun collectionQuestion(qusId: Int, code: String, parentIdAll: String): Collect? {
        questionId = qusId
        if (qusId == 0) {
            return null
        }
        val collect = Collect()
        collect.questionId = questionId.toLong()
        collect.userId = PreferenceUtils.getInstance().userId.toLong()
        // The add time is the current time formatted as a full date string.
        collect.rawAddTime = TimeUtils.millisecondConvertFullDate(System.currentTimeMillis())
        collect.parentIdAll = parentIdAll
        collect.code = code
        collection = collect
        return collect
    }

    /**
     * Returns the cached entry, or null when the question is not collected.
     */
    fun getCollectionBean(): Collect? {
        return collection
    }

    /**
     * Only clears the cached entry.
     */
    fun removeCollection() {
        collection = null
    }

    /**
     * Empty when the fragment is detached, so notes opened then get an empty chapter code.
     */
    private val chapterCode: String
        get() = if (activity != null) (activity as AnswerQuestionActivity).getChapterCode() else ""

    /**
     * Forwards the collected state to the host's icon; it does nothing while detached.
     */
    private fun setParentCollectionStyle(isCollection: Boolean) {
        activity?.let {
            (it as AnswerQuestionActivity).setCollectionStyle(isCollection)
        }
    }

    /**
     * Question type codes and the argument keys shared by newInstance and lazyLoad;
     * KEY_QUESTION_ID and KEY_ANSWER_RESOLVE_FLAG are public so other code can use them.
     */
    companion object {
        private const val TYPE_QUESTION_SINGLE = 1
        private const val TYPE_QUESTION_MULTIPLE = 2
        private const val TYPE_QUESTION_UNDEFINED = 3
        const val KEY_QUESTION_ID = "questionId"
        private const val KEY_QUESTION_TOTAL_COUNT = "questionTotalCount"
        const val KEY_ANSWER_RESOLVE_FLAG = "answerResolveFlag"
        private const val KEY_QUESTION_KE_MU_CODE = "keMuCode"
        private const val KEY_QUESTION_ITEM_CODE = "itemCode"
        private const val KEY_SOURCE_TYPE = "sourceType"
        private const val KEY_USER_ANSWER = "userAnswer"

        /**
         * The bundle is set as the arguments before it is filled; the later puts still reach the
         * fragment because it keeps the same Bundle object. An empty userAnswer means the earlier
         * answer comes from the host's history record.
         */
        fun newInstance(
            questionId: Int,
            totalCount: Int,
            isResolveFlag: Boolean = false,
            keMuCode: String,
            itemCode: String,
            sourceType: Int,
            userAnswer: String
        ): AnswerQuestionFragment {
            val args = Bundle()
            val fragment = AnswerQuestionFragment()
            fragment.arguments = args
            args.putInt(KEY_QUESTION_ID, questionId)
            args.putInt(KEY_QUESTION_TOTAL_COUNT, totalCount)
            args.putBoolean(KEY_ANSWER_RESOLVE_FLAG, isResolveFlag)
            args.putString(KEY_QUESTION_KE_MU_CODE, keMuCode)
            args.putString(KEY_QUESTION_ITEM_CODE, itemCode)
            args.putInt(KEY_SOURCE_TYPE, sourceType)

            args.putString(KEY_USER_ANSWER, userAnswer)

            return fragment
        }
    }
}
