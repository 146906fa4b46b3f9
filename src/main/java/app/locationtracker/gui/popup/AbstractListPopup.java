package app.locationtracker.gui.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import vvv.locationtracker.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Base for popups showing a list of T in a PopupWindow. displayAt or displayAtRect must run before
 * display() or dismiss(), because they create popupWindow.
 */
public abstract class AbstractListPopup<T> {


    private View decorView;
    private View popupView;
    private PopupWindow popupWindow;
    private int offsetX, offsetY;



    /**
     * Converts the anchor to screen coordinates, since display() places the window with NO_GRAVITY
     * offsets. An anchor that has not been laid out has zero width and height.
     */
    void displayAt(Activity activity, View anchorView, List<T> listItems) {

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
        displayAtRect(activity, anchorRect, listItems);

    }



    void displayAtRect(Activity activity, Rect anchorRect, List<T> listItems) {

        decorView = activity.getWindow().getDecorView();

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_list, null);

        // Each row shows the item's toString().
        ArrayAdapter<T> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, listItems);

        ListView listView = popupView.findViewById(R.id.popupList);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, v, position, id) -> onItemSelected(position));




        // measure the content now to compute its position
        popupView.measure(WRAP_CONTENT, WRAP_CONTENT);




        // adjust X offset to fit left edge of anchor view
        offsetX = anchorRect.left;
        // adjust Y offset to fit below bottom edge of anchor view
        offsetY = anchorRect.bottom;

        // adjust Y offset to fit above top edge of anchor view
        // if no space below bottom edge of anchor view
        if(offsetY + popupView.getMeasuredHeight() > decorView.getBottom()
                && decorView.getTop() + popupView.getMeasuredHeight() <= anchorRect.top){

            // Moves above the anchor only when the popup fits there too; otherwise it stays below,
            // even if clipped. E.g. anchor top 900, height 400, decor top 0 gives Y 500.
            offsetY = anchorRect.top - popupView.getMeasuredHeight();

        }


        popupWindow = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT, true);
        // The width always equals the anchor's width and overrides WRAP_CONTENT.
        popupWindow.setWidth(anchorRect.width());

        popupWindow.setBackgroundDrawable(
                activity.getResources().getDrawable(R.drawable.popup_menu_background));

        popupWindow.setAnimationStyle(R.style.PopupMenu_Animation);

    }




    /**
     * Throws if no displayAt or displayAtRect call came first, because popupWindow is still null.
     */
    void display() {

        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, offsetX, offsetY);


    }


    void dismiss() {

        popupWindow.dismiss();

    }


    abstract void onItemSelected(int position);

}
