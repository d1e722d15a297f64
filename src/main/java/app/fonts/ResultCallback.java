/*
 * Delivers a font-load result, a NodeErrorCallback, to whatever is waiting for it, chosen by kind.
 * Kind 0 hands it to a single PppChainCreator. Any other kind reads target as a request key and
 * passes the result to every listener queued under that key in TypefaceLoader.pendingRequests, the
 * map guarded by TypefaceLoader.lock. accept is the ArLocalizationEngine entry point and forwards
 * to dispatch.
 */
package app.fonts;

import chain.PppChainCreator;
import containers.LookupMap;
import function.ArLocalizationEngine;

import java.util.ArrayList;

public final class ResultCallback implements ArLocalizationEngine {
    public final int kind;
    public final Object target;

    public  ResultCallback(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    public final void dispatch(NodeErrorCallback nodeErrorCallback) {
        switch (kind) {
            case 0:
                // A missing result reaches the chain as status -3 rather than as null.
                if (nodeErrorCallback == null) {
                    nodeErrorCallback = new NodeErrorCallback(-3);
                }
                ((PppChainCreator) target).complete(nodeErrorCallback);
                return;
            default:
                ArrayList arrayList;
                // The list is taken out of the map while the lock is held, so a second dispatch
                // for the same key finds nothing and returns. The listeners run after the lock is
                // released.
                synchronized (TypefaceLoader.lock) {
                    LookupMap pending = TypefaceLoader.pendingRequests;
                    arrayList = (ArrayList) pending.getOrDefault((String) target, null);
                    if (arrayList == null) {
                        return;
                    }
                    pending.remove((String) target);
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    ((ArLocalizationEngine) arrayList.get(i)).accept(nodeErrorCallback);
                }
                return;
        }
    }



    @Override
    public final void accept(Object o){
        switch (this.kind) {
            case 0:
                this.dispatch((NodeErrorCallback)o);
                break;
            default:
                this.dispatch((NodeErrorCallback)o);
                break;
        }
    }
}
