/*
 * Hands out shared logic objects through one instance obtained from getInstance. The local-data,
 * me, invitation and me-extra logics are each built on their first request and reused afterwards,
 * so every caller of the same getter shares one object and any state it holds. Online music
 * sources are picked by a numeric code in getLogicBySource, and each code maps to its own
 * INetLogic implementation. All four of those implementations are created when the factory itself
 * is built.
 */
package com.app.anbox.ilogic.factory;

import android.content.Context;

import com.app.anbox.extraLogic.IMeExtraLogic;
import com.app.anbox.extraLogic.MeExtraLogicImpl;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.IMeLogic;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.impl.DmLogicImpl;
import com.app.anbox.ilogic.impl.KwLogicImpl;
import com.app.anbox.ilogic.impl.LocalDataLogicImpl;
import com.app.anbox.ilogic.impl.MeLogicImpl;
import com.app.anbox.ilogic.impl.NeLogicImpl;
import com.app.anbox.ilogic.impl.YtLogicImpl;
import com.app.anbox.invitation.IInvitationLogic;
import com.app.anbox.invitation.InvitationLogicImpl;

public class LogicFactory {

    /**
     * The single shared factory, created on the first getInstance call and returned on every later
     * one.
     */
    private static LogicFactory factory;

    private IMeLogic meLogic;
    private ILocalDataLogic localDataLogic;
    private IInvitationLogic invitationLogic;
    private IMeExtraLogic meExtraLogic;


    private DmLogicImpl dmLogicImpl;

    private KwLogicImpl kwLogicImpl;

    private NeLogicImpl neLogicImpl;

    private YtLogicImpl ytLogicImpl;


    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private LogicFactory() {
        dmLogicImpl = new DmLogicImpl();
        kwLogicImpl = new KwLogicImpl();
        neLogicImpl = new NeLogicImpl();
        ytLogicImpl = new YtLogicImpl();
    }

    public static LogicFactory getInstance() {
        if (factory == null) {
            factory = new LogicFactory();
        }
        return factory;
    }

    /**
     * Same pattern as the other getters: build on the first call, then return the cached object to
     * every later caller.
     */
    public IMeLogic getMeLogic(Context context) {
        if (meLogic == null) {
            meLogic = new MeLogicImpl();
        }
        return meLogic;
    }

    public IInvitationLogic getInvitationLogic(Context context) {
        if (invitationLogic == null) {
            invitationLogic = new InvitationLogicImpl();
        }
        return invitationLogic;
    }


    public IMeExtraLogic getMeExtraLogic(Context context) {
        if (meExtraLogic == null) {
            meExtraLogic = new MeExtraLogicImpl();
        }
        return meExtraLogic;
    }


    public ILocalDataLogic getLocalLogic(Context context) {
        if (localDataLogic == null) {
            localDataLogic = new LocalDataLogicImpl();
        }
        return localDataLogic;
    }

    /**
     * Maps a source code to its implementation: 2 gives DmLogicImpl, 3 KwLogicImpl, 4 NeLogicImpl
     * and 5 YtLogicImpl. Any other code, for example 1 or 6, matches no case and returns null, so
     * callers must check the result.
     */
    public INetLogic getLogicBySource(int source) {
        INetLogic netLogic = null;
        switch (source) {
            case 2:
                // The constructor has already filled these fields, so a new implementation is
                // built here only if a field has been cleared to null.
                if (dmLogicImpl == null) {
                    dmLogicImpl = new DmLogicImpl();
                }
                netLogic = dmLogicImpl;
                break;
            case 3:
                if (kwLogicImpl == null) {
                    kwLogicImpl = new KwLogicImpl();
                }
                netLogic = kwLogicImpl;
                break;
            case 4:
                if (neLogicImpl == null) {
                    neLogicImpl = new NeLogicImpl();
                }
                netLogic = neLogicImpl;
                break;
            case 5:
                if (ytLogicImpl == null) {
                    ytLogicImpl = new YtLogicImpl();
                }
                netLogic = ytLogicImpl;
                break;
        }
        return netLogic;
    }

}
