// Stand-in for the framework's native component base. How an element gets its component and view:
// when a UniElementImpl is first inserted into the tree it looks its tag up in
// UniSDKEngine.components (tag -> component class, element class; unregistered tags get
// ViewComponent), builds the component with (PageProxy, IComponentData) (the data comes from the
// element's createComponentData()), sets `element`, and calls createComponentHostView(), which
// stores initComponentView(context) as the host view. The element then adds getAndroidView() to
// its parent's view, routes touches to a GestureDispatcher (touch events, tap -> `click`, long
// press -> `longpress`; a web view takes it as its own hook and keeps its touches), passes
// attributes through setAttrProperty and applies its resolved style to the view. sendEvent()
// dispatches an event from the element (it bubbles when the event does).
// Written in Java so that getters serve both the call and the property form (getId()/id, ...).
package io.dcloud.uniapp.ui.component;

import android.content.Context;
import android.view.View;
import io.dcloud.uniapp.appframe.PageProxy;
import io.dcloud.uniapp.runtime.UniElementImpl;
import io.dcloud.uniapp.runtime.UniEvent;

public abstract class BasicComponent<T extends View> {
    private final PageProxy proxy;
    private final IComponentData componentData;
    private UniElementImpl element;
    protected T mHostView;

    public BasicComponent(PageProxy proxy, IComponentData componentData) {
        this.proxy = proxy;
        this.componentData = componentData;
    }

    public PageProxy getProxy() { return proxy; }

    public IComponentData getComponentData() { return componentData; }

    public UniElementImpl getElement() { return element; }

    public void setElement(UniElementImpl element) { this.element = element; }

    /** The element's id. */
    public String getId() { return element == null ? "" : element.getId(); }

    public T getHostView() { return mHostView; }

    public abstract T initComponentView(Context context);

    public void createComponentHostView() {
        mHostView = initComponentView(proxy.getContext());
    }

    /** Applies one attribute to the view; true when this component knows the key. */
    public boolean setAttrProperty(String key, Object value) { return false; }

    public void sendEvent(String type, UniEvent event) {
        event.setType(type);
        if (element != null) element.dispatchEvent(event);
    }

    public View getAndroidView() { return mHostView; }

    public void destroy() { }
}
