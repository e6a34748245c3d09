/*
 * Connects ChatActivity's view fields and click handling to the views of a layout, and can undo
 * that connection later. The constructor looks up each view by id under a root view and stores it,
 * cast, in the matching activity field. For the four clickable views it also installs a listener
 * that forwards to target.onClick, and it keeps those views in its own fields. unbind clears every
 * field and listener once; a second call throws IllegalStateException.
 */
package linktop.bw.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ScrollSwipeRefreshLayout;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View viewImageRecord;

  private View viewIvExpression;

  private View viewIvOthers;

  private View viewSendText;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // The one-argument form searches from the activity window's decor view, so the activity's
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // description names the field in that failure message.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh_interactive, "field 'mSwipeRefreshLayout'", ScrollSwipeRefreshLayout.class);
    target.rvInteractive = Utils.findRequiredViewAsType(source, R.id.recycler_interactive, "field 'rvInteractive'", RecyclerView.class);
    // Clickable views are fetched untyped first so the same reference can be cast into the field
    // and also kept here for removing the listener later.
    view = Utils.findRequiredView(source, R.id.imageRecord, "field 'imageRecord' and method 'onClick'");
    target.imageRecord = Utils.castView(view, R.id.imageRecord, "field 'imageRecord'", ImageView.class);
    // Kept separately so unbind can still detach the listener after the activity's field has been
    // set to null.
    viewImageRecord = view;
    // A debouncing listener drops repeated clicks that arrive before the first one has been
    // handled, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutInput = Utils.findRequiredViewAsType(source, R.id.layout_input, "field 'layoutInput'", LinearLayout.class);
    target.edit_input = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'edit_input'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_expression, "field 'ivExpression' and method 'onClick'");
    target.ivExpression = Utils.castView(view, R.id.iv_expression, "field 'ivExpression'", ImageView.class);
    viewIvExpression = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.btn_press = Utils.findRequiredViewAsType(source, R.id.btn_press, "field 'btn_press'", Button.class);
    target.cbWatch = Utils.findRequiredViewAsType(source, R.id.cb_isWatch, "field 'cbWatch'", CheckBox.class);
    target.layoutSend = Utils.findRequiredView(source, R.id.ll_layout_send, "field 'layoutSend'");
    view = Utils.findRequiredView(source, R.id.iv_others, "field 'ivOthers' and method 'onClick'");
    // ivOthers is stored as a plain View, with no cast.
    target.ivOthers = view;
    viewIvOthers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.wordsPromise = Utils.findRequiredViewAsType(source, R.id.tv_words_promise, "field 'wordsPromise'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_text, "field 'sendText' and method 'onClick'");
    target.sendText = Utils.castView(view, R.id.send_text, "field 'sendText'", TextView.class);
    viewSendText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.showRecord2User = Utils.findRequiredView(source, R.id.showRecord2User, "field 'showRecord2User'");
    target.layout_giveup = Utils.findRequiredView(source, R.id.layout_giveup, "field 'layout_giveup'");
    target.layout_showVoice = Utils.findRequiredView(source, R.id.layout_showVoice, "field 'layout_showVoice'");
    target.animspeek = Utils.findRequiredViewAsType(source, R.id.animspeek, "field 'animspeek'", ImageView.class);
    target.text_up2gu = Utils.findRequiredViewAsType(source, R.id.text_up2gu, "field 'text_up2gu'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // This check stops a second unbind from clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before any other work, so any later call fails the check above.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvInteractive = null;
    target.imageRecord = null;
    target.layoutInput = null;
    target.edit_input = null;
    target.ivExpression = null;
    target.btn_press = null;
    target.cbWatch = null;
    target.layoutSend = null;
    target.ivOthers = null;
    target.wordsPromise = null;
    target.sendText = null;
    target.showRecord2User = null;
    target.layout_giveup = null;
    target.layout_showVoice = null;
    target.animspeek = null;
    target.text_up2gu = null;

    // Each anonymous listener holds target. Removing them stops views that outlive the binding
    // from keeping the activity reachable.
    viewImageRecord.setOnClickListener(null);
    viewImageRecord = null;
    viewIvExpression.setOnClickListener(null);
    viewIvExpression = null;
    viewIvOthers.setOnClickListener(null);
    viewIvOthers = null;
    viewSendText.setOnClickListener(null);
    viewSendText = null;
  }
}
