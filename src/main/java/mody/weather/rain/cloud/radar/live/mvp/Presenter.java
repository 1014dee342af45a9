/*
 * Holds one view of type V from attachView until detachView; getView returns null when detached.
 */
package mody.weather.rain.cloud.radar.live.mvp;

public abstract class Presenter<V extends BaseView>{
    private V view;

    public void attachView(V view){
        this.view = view;
    }
    public void detachView(){
        this.view = null;
    }

    public V getView(){
        return view;
    }
}
