package app.locationtracker.gui.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.util.AppUtils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Base for menus built from string resource ids. Each item's view id is set to its string id, so
 * clicks and findItemView depend on ids being unique within one menu.
 */
public abstract class AbstractMenuPopup
{

    private View decorView;
    private View menuView;
    private PopupWindow popupWindow;
    private int offsetX, offsetY;



    void displayAt(Activity activity, View anchorView, ArrayList<Integer> stringIds) {

        // get screen location of anchor view
        int anchorLocation[] = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        // anchor bounds in screen coordinates
        Rect anchorRect = new Rect(
                anchorLocation[0],
                anchorLocation[1],
                anchorLocation[0] + anchorView.getWidth(),
                anchorLocation[1] + anchorView.getHeight()
        );

        // and call displayAtRect()
        displayAtRect(activity, anchorRect, stringIds);

    }



    /**
     * X aligns with the anchor's left edge. In RTL it aligns the menu's right edge with the
     * anchor's right edge, e.g. right 700, width 300 gives X 400.
     */
    void displayAtRect(Activity activity, Rect anchorRect, ArrayList<Integer> stringIds) {

        decorView = activity.getWindow().getDecorView();

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        menuView = layoutInflater.inflate(R.layout.menu_layout, null);


        LinearLayout menuLayout = menuView.findViewById(R.id.menuLayout);

        for (int stringId : stringIds)
        {
            View menuItem = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
            ((Button)menuItem).setText(stringId);
            // onItemClicked and findItemView both read this id.
            menuItem.setId(stringId);
            menuItem.setOnClickListener(this::onItemClicked);

            menuLayout.addView(menuItem);
        }


        // measure the content now to compute its position
        menuView.measure(WRAP_CONTENT, WRAP_CONTENT);


        // adjust X offset to fit left edge of anchor view
        offsetX = anchorRect.left;

        // if RTL mode, adjust X offset to fit right edge of anchor view
        if (AppUtils.isRtl(activity))
            offsetX = anchorRect.right - menuView.getMeasuredWidth();

        // adjust Y offset to fit below bottom edge of anchor view
        offsetY = anchorRect.bottom;

        // adjust Y offset to fit above top edge of anchor view
        // if no space below bottom edge of anchor view
        if(offsetY + menuView.getMeasuredHeight() > decorView.getBottom()
                && decorView.getTop() + menuView.getMeasuredHeight() <= anchorRect.top){

            // Moves above the anchor only if the menu fits there; otherwise it stays below. E.g.
            // top 900, height 400 gives Y 500.
            offsetY = anchorRect.top - menuView.getMeasuredHeight();

        }


        // Focusable, so the popup takes key input such as back. The width follows the content,
        // unlike the list popup.
        popupWindow = new PopupWindow(menuView, WRAP_CONTENT, WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(
                activity.getResources().getDrawable(R.drawable.popup_menu_background));

        popupWindow.setAnimationStyle(R.style.PopupMenu_Animation);

    }



    void display() {

        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, offsetX, offsetY);


    }



    void dismiss() {

        popupWindow.dismiss();

    }



    /**
     * Works only after displayAt or displayAtRect. Returns null for an id not in this menu.
     */
    public View findItemView(int stringId) {

        return menuView.findViewById(stringId);

    }



    /**
     * The clicked view's id is its string resource id.
     */
    private void onItemClicked(View v) {

        onItemSelected(v.getId());

    }


    abstract void onItemSelected(int stringId);

}
