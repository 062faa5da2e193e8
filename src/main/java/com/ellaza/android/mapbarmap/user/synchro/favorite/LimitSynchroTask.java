/*
 * Synchronizes one category of POI records, but refuses the whole upload when the projected server
 * count would exceed the limit. The step-driven nextStep starts the download and local query, then
 * merges through strategy. Strategy sorts pending local changes into add, modify and delete lists
 * and puts settled records into mergeList. Stage 2 compares the projected count with limitCount:
 * within it the lists are uploaded, beyond it the task skips straight to saving and ends with
 * outcome 1. updateData folds every list into mergeList and saves it through the subclass.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.trybuynavi.pojo.POIObject;

import java.util.List;

public abstract class LimitSynchroTask extends DataSynchroTaskAbs {
	@Override
	protected void nextStep() {
		 switch (step) {
	        case 0:
	            step++;
	            downloadData();
	            queryData();
	            break;
	        case 1:
	            // A state of 0 counts as pending; once both are set, a download state of -3 ends
	            // the task with -2 and any other negative state with -1.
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
	            // While either side is pending step stays at 1; uploadDataPreprocess calls
	            // nextStep itself to reach stage 2.
	            if (isServerDataReady() && isClientDataReady()) {
	                step++;
	                uploadDataPreprocess();
	            }
	            break;
	        case 2:
	            // e.g. serverCount 10 with 1 deletion and 3 additions gives 12; with limitCount 11
	            // isBeyond is true and the upload is skipped.
	            currentCount = serverCount - deleteList.size() + addList.size();
	            if (isBeyond()) {
	                step++;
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
	            // Over the limit the task ends with outcome 1 regardless of uploadDataState.
	            if (isBeyond()) {
	                setOutcomeCode(1);
	                complete(this);
	                break;
	            }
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
     * Pairs each client record with the last matching server record, then adds the server records
     * left unmatched as synchronized and server-originated; clientList must be non-null.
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
    }

    public void updateData() {
    	// Folds the pending lists into mergeList so savePoi also writes the records queued for
    	// upload, then empties them.
    	mergeList.addAll(addList);
		addList.clear();
		mergeList.addAll(modifyList);
		modifyList.clear();
		mergeList.addAll(deleteList);
		deleteList.clear();
		for (POIObject p : mergeList) {
		    savePoi(p);
		}
		if (limitCount > 0) {
		    saveLimit(limitCount);
		}
		if (serverCount > 0 && !isBeyond()) {
		    saveCount(serverCount);
		}
		// Unlike limit and count storage, the server time is also held back when over the limit,
		// so the stored sync time is left unchanged when the upload was skipped.
		if (!"0".equals(serverTime) && !isBeyond()) {
		    saveSynchroTime(serverTime);
		}
		nextStep();
    }

    /**
     * Unlike the eliminating task, this variant turns unmatched synchronized, modified and deleted
     * records into none instead of re-adding them. Pending changes go to addList, modifyList or
     * deleteList rather than straight into mergeList.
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
                cP.setSynchroState("none");
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                coverFormer(cP, sP);
                this.mergeList.add(cP);
            }
        } else if ("add".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                // An addition is queued only when isAvailable is true; otherwise it enters no list
                // at all and is not saved.
                if (cP.isAvailable()) {
                    this.addList.add(cP);
                }
            } else if (sP == null) {
                if (cP.isAvailable()) {
                    this.addList.add(cP);
                }
            } else {
                // A local addition that matches a server record takes the server copy and counts
                // as synchronized.
                cP.setServerId(sP.getServerId());
                coverFormer(cP, sP);
                cP.setSynchroState("synchronized");
                this.mergeList.add(cP);
            }
        } else if ("modify".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.modifyList.add(cP);
            } else if (sP == null) {
                cP.setSynchroState("none");
                this.mergeList.add(cP);
            } else {
                // Matched modifications and deletions take the server id so the upload can address
                // the server record.
                cP.setServerId(sP.getServerId());
                this.modifyList.add(cP);
            }
        } else if ("delete".equals(synchroState)) {
            if (this.downloadDataState == 2) {
                this.deleteList.add(cP);
            } else if (sP == null) {
                cP.setSynchroState("none");
                this.mergeList.add(cP);
            } else {
                cP.setServerId(sP.getServerId());
                this.deleteList.add(cP);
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
        // modifyId is looked up among server ids in modifyList; an unknown id changes nothing.
        POIObject p = findPoiByServerId(this.modifyList, modifyId);
        if (p != null) {
            p.setSynchroState("synchronized");
            this.mergeList.add(p);
        }
    }

    @Override
    public void uploadAddSucceed(String addIndex, String addId) {
        // addIndex is the record's position in addList as text; non-numeric or out-of-range values
        // throw.
        POIObject p = this.addList.get(Integer.valueOf(addIndex));
        p.setServerId(addId);
        p.setSynchroState("synchronized");
        this.mergeList.add(p);
    }

    boolean isBeyond() {
        // Equal counts pass; only a projected count strictly above limitCount, e.g. 12 against 11,
        // counts as beyond.
        return this.currentCount > this.limitCount;
    }

    /**
     * Like the eliminating task's merge, but it also copies the navigation latitude and longitude;
     * the later of the two update times is kept.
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
        former.setNaviLat(latter.getNaviLat());
        former.setNaviLon(latter.getNaviLon());
        former.setOftenAddressTrench(latter.getOftenAddressTrench());
        long fTime = former.getUpdateTime();
        long lTime = latter.getUpdateTime();
        if (fTime <= lTime) {
        	fTime = lTime;
		}
        former.setUpdateTime(fTime);
    }

    public static POIObject findPoiByServerId(List<POIObject> list, String serverId) {
        for (int i = 0; i < list.size(); i++) {
        	POIObject object = list.get(i);
            if (object.getServerId().equals(serverId)) {
                return object;
            }
        }
        return null;
    }
    
    protected abstract void savePoi(POIObject p);

    protected abstract boolean uniquenessConflict(POIObject cP, POIObject sP);
}
