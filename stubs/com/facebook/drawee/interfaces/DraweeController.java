// Stand-in for Fresco's DraweeController: what a SimpleDraweeView shows; the view hands itself over when the controller is set.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.view.SimpleDraweeView;

public interface DraweeController {
    void attach(SimpleDraweeView view);
}
