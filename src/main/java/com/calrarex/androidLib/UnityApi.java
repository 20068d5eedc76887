/*
 * Routes messages from Android code to named objects and methods on the Unity side through one
 * lazily created shared instance. Init supplies the sender, and Register records the target object
 * and method for each call kind. SelectXueWei and OnPuttedAlbum look those targets up by index and
 * forward their text.
 */
package com.calrarex.androidLib;

import android.util.Log;

public class UnityApi{
    /**
     * Indices into the target tables; Counts sizes the tables and must stay one past the last
     * index.
     */
    public class CallUnity{
        public static final int SelectXueWei=0;
        public static final int PuttedAlbum=1;
        public static final int Counts=2;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static UnityApi Instance(){
        if (instance==null)
            instance=new UnityApi();
        return instance;
    }
    private static UnityApi instance=null;
    /**
     * Entries stay null until Register fills that index.
     */
    String []m_unityObjs=new String[CallUnity.Counts];
    String []m_unityFuncs=new String[CallUnity.Counts];
    ToUnity m_unity;
    public interface ToUnity {
        /**
         * 给Unity发送信息
         * @param gameObject Unity侧存在的GameObject的名字
         * @param functionName GameObject中被挂载脚本中的方法名
         * @param message 想要发送的信息
         */
        public void SendMessage( String gameObject,String functionName,String message);
    }
    public void Init(ToUnity unity)
    {
        m_unity=unity;
    }
    public void SelectXueWei(String strXueWei){
        m_unity.SendMessage(m_unityObjs[CallUnity.SelectXueWei],m_unityFuncs[CallUnity.SelectXueWei],strXueWei);
    }
    public void OnPuttedAlbum(String albumPath){
        Log.d("MainActivity",albumPath);
        m_unity.SendMessage(m_unityObjs[CallUnity.PuttedAlbum],m_unityFuncs[CallUnity.PuttedAlbum],albumPath);
    }
    /**
     * Only the names SelectXueWei and PuttedAlbum are recognised; any other name returns with
     * nothing changed, and registering a name again overwrites its target.
     */
    public void Register(String apiName,String unityObject,String unityFunc){
        int callvalue;
        if (apiName.equals("SelectXueWei"))
            callvalue=CallUnity.SelectXueWei;
        else  if (apiName.equals("PuttedAlbum"))
            callvalue=CallUnity.PuttedAlbum;
        else
            return;
        m_unityObjs[callvalue]=unityObject;
        m_unityFuncs[callvalue]=unityFunc;
    }
}
