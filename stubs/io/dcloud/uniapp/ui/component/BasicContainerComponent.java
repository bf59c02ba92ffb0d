// Stand-in for the framework's base of native components that hold child views (lists, flows).
package io.dcloud.uniapp.ui.component;

import android.view.ViewGroup;
import io.dcloud.uniapp.appframe.PageProxy;

public abstract class BasicContainerComponent extends BasicComponent<ViewGroup> {
    public BasicContainerComponent(PageProxy proxy, IComponentData componentData) {
        super(proxy, componentData);
    }
}
