// Stand-in for com.github.jrvansuita:PickImage's IPickResult (library not served here): told of the picked image.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
