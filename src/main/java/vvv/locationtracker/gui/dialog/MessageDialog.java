/*
 * Shows one message text in the info layout. showMessageId resolves a string resource and goes
 * through show, so both paths share the same setup.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;

public class MessageDialog extends BaseDialog {

  public void show(Activity activity, String message) {

    init(activity, R.layout.message_info);

    ((TextView)contentView.findViewById(R.id.infoMessage)).setText(message);

    super.display();

  }

  public void showMessageId(Activity activity, int messageId) {
    show(activity, activity.getString(messageId));
  }

}
