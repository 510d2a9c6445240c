/*
 * Supplies the AMap 2D map with a custom info window for markers. It inflates custom_info_window
 * and fills the window's two text views from the marker's title and snippet.
 */
package cm.hetao.xiaoke.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

public class ShopInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public ShopInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view with no parent is inflated on every call, and it forms the whole window.
        View view = View.inflate(context,R.layout.custom_info_window,null);

        fillInfoWindow(marker, view);

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always supplies a view, so the map uses that view and never needs these
        // contents.
        return null;
    }

    public void fillInfoWindow(Marker marker, View view){
        TextView titleView = (TextView)view.findViewById(R.id.inforwindow_shop);
        TextView snippetView = (TextView)view.findViewById(R.id.inforwindow_price);

        String title = marker.getTitle();
        // A null title or snippet becomes empty text instead of being passed to SpannableString.
        if(title != null){
            SpannableString titleText = new SpannableString(title);
            titleView.setText(titleText);
        }else{
            titleView.setText("");
        }

        String snippet = marker.getSnippet();
        if(snippet != null){
            SpannableString snippetText = new SpannableString(snippet);
            snippetView.setText(snippetText);
        }else{
            snippetView.setText("");
        }

    }
}
