/*
 * Shows an order review form: a star rating, a comment and survey questions that each have their
 * own rating bar. The data is read and submitted through an OrderReviewViewModel shared with the
 * hosting activity. onViewCreated binds the observed comment and rating, locks the inputs when the
 * review is not editable and then loads the questions. submitReview builds an OrderFeedback from
 * the inputs and the question votes and finishes the OrderReviewActivity on success. A
 * LoadingController switches between loading, content and error views for both requests, and the
 * try-again button reloads the questions.
 */
package app.order.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.order.local.OrderReviewViewModel;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.SurveyAnswer;
import com.mirotra.customer.core.order.network.dto.SurveyQuestion;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends BaseFragment {
    private static final String fragmentName = "ReviewFragment";
    private EditText commentInput;
    private Button sendButton;
    private RatingBar ratingBar;
    private TextView errorLabel;
    private OrderReviewViewModel viewModel;

    private LinearLayout questionContainer;
    private LinearLayout sendBlock;
    /**
     * Replaced by every loadQuestions result. Question rating bars write into each question's
     * vote, and submitReview copies these votes into the answers. While it is null, no answers are
     * sent.
     */
    private List<SurveyQuestion> questions;
    private LoadingController stateView;

    public ReviewFragment() {
    }

    public static ReviewFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_review);
        ReviewFragment reviewFragment = new ReviewFragment();
        reviewFragment.setArguments(args);

        return reviewFragment;
    }

    @Override
    protected void onViewReady(View view) {
        // Both the send button and the toolbar submit button end in submitReview; try-again only
        // reloads the questions.
        commentInput = findView(R.id.order_comment);
        ratingBar = findView(R.id.order_review_rating);
        errorLabel = findView(R.id.error_label);

        sendButton = findView(R.id.send_order_review);

        sendButton.setOnClickListener(viewClick -> submitReview());

        questionContainer = findView(R.id.order_review_question_container);
        sendBlock = findView(R.id.send_order_review_block);
        setOnClickListener(R.id.try_again_button, viewClick -> loadQuestions());
    }

    private void submitReview() {
        // Sends only with a rating of at least 1 and an editable review. A dialog appears only
        // when the rating check fails.
        if (isRatingValid() && viewModel.isEditable()) {
            OrderFeedback feedback = new OrderFeedback();
            feedback.orderId = viewModel.getOrderId();
            feedback.comment = commentInput.getText().toString();
            // The float rating is truncated, so 3.5 is sent as 3.
            feedback.vote = (int) ratingBar.getRating();
            if (questions != null) {
                List<SurveyAnswer> answers = new ArrayList<>();
                for (SurveyQuestion question : questions) {
                    SurveyAnswer answer = new SurveyAnswer();
                    answer.questionId = question.questionId;
                    // Copied as is, so a question without a loaded or chosen rating sends its vote
                    // unchanged, possibly null.
                    answer.vote = question.vote;
                    answers.add(answer);
                }
                feedback.answers = answers;
            }

            // Shows loading on subscribe. Success casts the host to OrderReviewActivity and
            // finishes it with success; failure shows the error view plus an error dialog.
            transform(viewModel.updateOrder(feedback).doOnSubscribe(() -> stateView.showLoading())
                    .subscribe(order -> {((OrderReviewActivity) requireActivity()).finishWithSuccess();},
                            error -> {
                                stateView.showError();
                                setDialog(ApiHelper.showErrorDialogForFragment(error, this));
                            }));
        }
    }

    private boolean isRatingValid() {
        boolean isValid = true;
        // Example: a rating of 0.5 is below 1, so an OK dialog is shown and false returned; 1.0
        // passes.
        if (ratingBar.getRating() < 1) {
            DialogFactory.createOkDialog(requireContext(), getString(R.string.order_review_vote));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.feedback");
        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Scoped to the activity, so the activity and this fragment share one instance.
        viewModel = new ViewModelProvider(requireActivity()).get(OrderReviewViewModel.class);
        // The observed statusText fills the comment, and orderNumber fills the star rating, with
        // null read as 0.
        viewModel.statusText.observe(getViewLifecycleOwner(), commentInput::setText);
        viewModel.orderNumber.observe(getViewLifecycleOwner(), property ->
                ratingBar.setRating(property == null ? 0 : property));

        // Read once when the view is created; the inputs and the send block follow this value.
        boolean isEditable = viewModel.isEditable();
        commentInput.setEnabled(isEditable);
        ratingBar.setIsIndicator(!isEditable);
        sendBlock.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        // An extra toolbar submit button, added only for editable reviews, runs the same
        // submitReview.
        if (isEditable) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            ImageView button = (ImageView) inflater.inflate(R.layout.common_ui_submit_button, null);
            OrderReviewActivity activity = (OrderReviewActivity) requireActivity();
            activity.addToolbarButton(button);
            button.setOnClickListener(viewButton -> submitReview());
        }

        loadQuestions();

    }

    private void loadQuestions() {
        // Rebuilds the question list from scratch on each load. It shows content, clears the
        // container and replaces questions before the null check, so a null result leaves no
        // questions and no rows.
        transform(viewModel.loadOrderItems(false)
                .doOnSubscribe(() -> stateView.showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            stateView.showContent();
                            questionContainer.removeAllViews();
                            questions = data;
                            if (data == null) {
                                return;
                            }
                            LayoutInflater inflater = LayoutInflater.from(requireContext());
                            for (SurveyQuestion question : data) {
                                // Inflated against the container for its layout params but not
                                // attached; addView below attaches it.
                                View view = inflater.inflate(R.layout.common_li_review_question, questionContainer, false);
                                RatingBar ratingBar = view.findViewById(R.id.order_review_rating);
                                ratingBar.setIsIndicator(!viewModel.isEditable());
                                if (question.vote != null) {
                                    ratingBar.setRating(question.vote);
                                }
                                // Set after setRating, so the loaded vote does not trigger it.
                                // Each listener captures its own question and stores the bar's
                                // value as a truncated int.
                                ratingBar.setOnRatingBarChangeListener((ratingBarView, rating, fromUser) -> {
                                    question.vote = (int) rating;
                                });

                                if (!TextUtils.isEmpty(question.text)) {
                                    TextView titleText = view.findViewById(R.id.title);
                                    titleText.setText(question.text);
                                }

                                questionContainer.addView(view, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        },
                        error -> {
                            // Shows the error view with a readable message and logs the exception;
                            // try-again retries this load.
                            stateView.showError();
                            errorLabel.setText(ApiHelper.toErrorMessage(error, requireContext()).getMessage());
                            AppLogger.logException(error);
                        }
                ));
    }

    @Override
    protected String getLogTag() {
        return fragmentName;
    }
}
