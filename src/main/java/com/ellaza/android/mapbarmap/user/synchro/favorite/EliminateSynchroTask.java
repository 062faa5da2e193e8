/*
 * Synchronizes one category of POI records between local storage and the server, trimming whatever
 * falls past the server's count limit. nextStep is a step-driven state machine: it starts the
 * download and the local query, waits until both have a state, merges the two lists through
 * strategy, then sorts and trims the result in uploadDataPreprocessLast. It then uploads and
 * finally saves through updateData. The client, server, merge, add, modify and delete lists are
 * shared state filled across these stages. Subclasses supply the storage calls, savePoi and
 * uniquenessConflict.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class EliminateSynchroTask extends DataSynchroTaskAbs {
	@Override
	protected void nextStep() {
        switch (step) {
        case 0:
            step++;
            downloadData();
            queryData();
            break;
        case 1:
            // A state of 0 counts as not finished, so a failure ends the task only once both
            // states are non-zero. A download state of -3 is reported as outcome -2 and any other
            // negative state as -1.
            if (queryDataState != 0 && downloadDataState != 0) {
                if (queryDataState < 0 || downloadDataState < 0) {
                    if (downloadDataState == -3) {
                        setOutcomeCode(-2);
                        complete(this);
                        break;
                    }
                    setOutcomeCode(-1);
                    complete(this);
                    break;
                }
            }
            // If either side is still pending, step stays at 1 and a later call checks again;
            // uploadDataPreprocess calls nextStep itself to enter stage 2.
            if (isServerDataReady() && isClientDataReady()) {
                step++;
                uploadDataPreprocess();
            }
            break;
        case 2:
            // Projected server total after this sync, e.g. serverCount 10 with 2 deletions and 3
            // additions gives 11.
            currentCount = serverCount - deleteList.size() + addList.size();
            if (isBeyond()) {
                step++;
                // Skips the upload by running stage 3 within this same call.
                nextStep();
                break;
            }
            step++;
            uploadData();
            break;
        case 3:
            step++;
            updateData();
            break;
        case 4:
            step++;
            if (isBeyond()) {
                setOutcomeCode(1);
                complete(this);
                break;
            }
            // An upload state of -4 maps to outcome -2, other negative states to -1, and anything
            // else to success 0.
            if (uploadDataState < 0) {
                if (uploadDataState == -4) {
                    setOutcomeCode(-2);
                    complete(this);
                    break;
                }
                setOutcomeCode(-1);
                complete(this);
                break;
            }
            setOutcomeCode(0);
            complete(this);
            break;
        }
    }

    /**
     * clientList is read without a null check, while serverList may be null. The inner loop keeps
     * the last matching server record, and strategy removes it from serverList. The second loop
     * therefore sees only server records no client record matched, and marks them synchronized and
     * as coming from the server.
     */
    public void uploadDataPreprocess() {
        int i;
        for (i = 0; i < clientList.size(); i++) {
            POIObject cP = clientList.get(i);
            POIObject sP = null;
            if (serverList != null) {
                for (int j = 0; j < serverList.size(); j++) {
                    POIObject temp = serverList.get(j);
                    if (uniquenessConflict(cP, temp)) {
                        sP = temp;
                    }
                }
            }
            strategy(cP, sP);
        }
        if (serverList != null) {
            for (i = 0; i < serverList.size(); i++) {
                POIObject sP = serverList.get(i);
                sP.setSynchroState("synchronized");
                sP.setServerToClient(true);
                this.mergeList.add(sP);
            }
        }
        uploadDataPreprocessLast();
        nextStep();
    }

    private void uploadDataPreprocessLast() {
        // Kept entries first, each group ordered from newest to oldest update time
        Collections.sort(mergeList, new Comparator<POIObject>() {
            @Override
            public int compare(POIObject first, POIObject second) {
                // -1 puts first ahead; for two kept records with times 500 and 300 the result is
                // -1, and for 300 and 500 it is 1.
                int i = -1;
                if (isDelete(first) == isDelete(second)) {
                    if (first.getUpdateTime() == second.getUpdateTime()) {
                        i = 0;
                    } else if (first.getUpdateTime() <= second.getUpdateTime()) {
                        i = 1;
                    }
                } else if (isDelete(first)) {
                    i = 1;
                }
                return i;
            }

            private boolean isDelete(POIObject p) {
                if ("delete".equals(p.getSynchroState())
                		|| "none".equals(p.getSynchroState())) {
                    return true;
                }
                return false;
            }
        });
        // Kept records sort first, so i is a record's rank among them and only the first
        // limitCount keep their place. With limitCount 2 and sorted A (no server id), B
        // (synchronized, has id), C (has id), D (delete): A goes to addList, B needs no upload, C
        // becomes delete and joins deleteList, and D joins deleteList.
        for (int i = 0; i < mergeList.size(); i++) {
            POIObject p = mergeList.get(i);
            if ("delete".equals(p.getSynchroState())) {
                deleteList.add(p);
            } else if (!"none".equals(p.getSynchroState())) {
                if (i < limitCount) {
                    if (StringUtil.isNull(p.getServerId())) {
                        addList.add(p);
                    } else if ("modify".equals(p.getSynchroState())) {
                        modifyList.add(p);
                    }
                } else if (StringUtil.isNull(p.getServerId())) {
                    p.setSynchroState("none");
                } else {
                    p.setSynchroState("delete");
                    this.deleteList.add(p);
                }
            }
        }
    }

    /**
     * Saves every merged record through the subclass, including those just marked none or delete,
     * then stores limit, count and server time. A limit or count of 0 or less is not stored, and
     * neither is a server time of "0".
     */
    public void updateData() {
        for (POIObject p : mergeList) {
            savePoi(p);
        }
        if (limitCount > 0) {
			saveLimit(limitCount);
		}
        if (serverCount > 0 && !isBeyond()) {
			saveCount(serverCount);
		}
        if (!"0".equals(serverTime)) {
			saveSynchroTime(serverTime);
		}
        nextStep();
    }

    /**
     * Sets the merged state of one client record against its server match, or null if there is
     * none; when downloadDataState is 2 the client record is merged unchanged. The match is
     * removed from serverList first so it is not added again as a server-only record.
     */
    public void strategy(POIObject cP, POIObject sP) {
        if (sP != null) {
            this.serverList.remove(sP);
        }
        String synchroState = cP.getSynchroState();
        if ("synchronized".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.mergeList.add(cP);
            } else if (sP == null) {
                cP.setServerId("");
                cP.setSynchroState("add");
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                coverFormer(cP, sP);
                this.mergeList.add(cP);
            }
        } else if ("add".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.mergeList.add(cP);
            } else if (sP == null) {
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                // Only strictly newer local data wins and is sent as a modification, e.g. local
                // 200 against server 150 gives modify, while 150 against 150 takes the server
                // copy.
                if (cP.getUpdateTime() > sP.getUpdateTime()) {
                    cP.setSynchroState("modify");
                } else {
                    coverFormer(cP, sP);
                    cP.setSynchroState("synchronized");
                }
                this.mergeList.add(cP);
            }
        } else if ("modify".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.mergeList.add(cP);
            } else if (sP == null) {
                cP.setServerId("");
                cP.setSynchroState("add");
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                if (cP.getUpdateTime() <= sP.getUpdateTime()) {
                    coverFormer(cP, sP);
                    cP.setSynchroState("synchronized");
                }
                this.mergeList.add(cP);
            }
        } else if ("delete".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.mergeList.add(cP);
            } else if (sP == null) {
                cP.setServerId("");
                cP.setSynchroState("none");
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                // A server copy at least as new as the local deletion restores the record as
                // synchronized; otherwise it stays delete.
                if (cP.getUpdateTime() <= sP.getUpdateTime()) {
                    coverFormer(cP, sP);
                    cP.setSynchroState("synchronized");
                }
                this.mergeList.add(cP);
            }
        }
    }

    @Override
    public void uploadDeleteSucceed() {
        for (POIObject object : this.deleteList) {
            object.setSynchroState("none");
        }
    }

    @Override
    public void uploadModifySucceed(String modifyId) {
        POIObject p = findPoiByServerId(this.modifyList, modifyId);
        if (p != null) {
            p.setSynchroState("synchronized");
        }
    }

    @Override
    public void uploadAddSucceed(String addIndex, String addId) {
        // addIndex is the record's position in addList as text; a non-numeric value throws
        // NumberFormatException and an out-of-range one IndexOutOfBoundsException.
        POIObject p = this.addList.get(Integer.valueOf(addIndex));
        p.setServerId(addId);
        p.setSynchroState("synchronized");
    }

    /**
     * Linear search returning the first record whose server id equals serverId, or null; each
     * record searched must have a non-null server id, since equals is called on it.
     */
    public static POIObject findPoiByServerId(List<POIObject> list, String serverId) {
        for (int i = 0; i < list.size(); i++) {
            POIObject object = list.get(i);
            if (object.getServerId().equals(serverId)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Returns false, so in this class stage 2 always uploads and the over-limit branches in stage
     * 4 and updateData are not taken.
     */
    boolean isBeyond() {
        return false;
    }

    /**
     * Copies the server record's display and location fields onto the client record, taking the
     * custom name from the often-address name. It keeps the later update time, e.g. 100 and 250
     * give 250, and 300 and 250 give 300.
     */
    public static void coverFormer(POIObject former, POIObject latter) {
        former.setNid(latter.getNid());
        former.setName(latter.getName());
        former.setLat(latter.getLat());
        former.setLon(latter.getLon());
        former.setCustomName(latter.getOftenAddressName());
        former.setAddress(latter.getAddress());
        former.setPhone(latter.getPhone());
        former.setRegionName(latter.getRegionName());
        former.setTypeName(latter.getTypeName());
        former.setStation(latter.isStation());
        former.setOftenAddressTrench(latter.getOftenAddressTrench());
        long fTime = former.getUpdateTime();
        long lTime = latter.getUpdateTime();
        if (fTime <= lTime) {
        	fTime = lTime;
		}
        former.setUpdateTime(fTime);
    }
    
    protected abstract void savePoi(POIObject p);

    /**
     * Decides whether a client record and a server record are the same entry.
     */
    protected abstract boolean uniquenessConflict(POIObject cP, POIObject sP);
}
