/*
 * Holds one reversible edit to the game tree (adding nodes, deleting nodes or changing node
 * properties) and replays it backwards or forwards through Game's performAddLocation,
 * performDeleteLocation and performRestoreValue. Each constructor snapshots the target nodes' data
 * as the undo state. The first undoIt call snapshots them again as the redo state, so redoIt
 * relies on undoIt having run at least once. Structural edits also record the parent and the child
 * slots, which undo and redo hand back to Game so the targets return to the same places.
 */
package net.alromex.sgf;

public class UndoRecord {
	/**
	 * Operation codes stored in type. Any other value reaches the default branches of undoIt and
	 * redoIt, which only return a location.
	 */
	static final int OPERATION_ADD_NODE = 1;
	static final int OPERATION_DELETE_NODE = 2;
	static final int OPERATION_CHANGE_PROPERTY = 3;
	
	private Game game;
	private Location undoLocation;
	private Location redoLocation;
	private int type;
	/**
	 * Nodes touched by the edit; undoData, redoData and targetPos line up with this array by
	 * index.
	 */
	private Location[] target;
	private Location parent;
	private int[] targetPos;
	private Location newLocation;
	private Node.NodeDataCopy[] undoData;
	/**
	 * Set once the redo snapshot is taken, so repeated undos keep the first snapshot instead of
	 * overwriting it.
	 */
	private boolean redoOk = false;
	private Node.NodeDataCopy[] redoData;
	
	public UndoRecord(final Game thisGame, final int thisType, final Location thisTarget, 
					final Location newLoc) {
		this.game = thisGame;
		this.type = thisType;
		this.target = new Location[] {thisTarget};
		this.undoData = valueCopy(this.target);
		if(this.type != OPERATION_CHANGE_PROPERTY) {
			this.parent = thisTarget.getParent();
			// The target must still be attached here, because its slot is read from the parent's
			// current child order.
			this.targetPos = new int[] {this.parent.getIndex(thisTarget)};
			this.newLocation = newLoc;
		}
	}
	
	public UndoRecord(final Game thisGame, final int thisType, final Location thisTarget, 
			final Location newLoc, final int pos) {
		this.game = thisGame;
		this.type = thisType;
		this.target = new Location[] {thisTarget};
		this.undoData = valueCopy(this.target);
		if(this.type != OPERATION_CHANGE_PROPERTY) {
			this.parent = thisTarget.getParent();
			this.targetPos = new int[] {pos};
			this.newLocation = newLoc;
		}
	}

	public UndoRecord(final Game thisGame, final int thisType, final Location thisParent, 
			final Location[] thisTarget, final Location newLoc, final int[] pos) {
		this.game = thisGame;
		this.type = thisType;
		this.target = thisTarget;
		this.undoData = valueCopy(this.target);
		if(this.type != OPERATION_CHANGE_PROPERTY) {
			this.parent = thisParent;
			this.targetPos = pos;
			this.newLocation = newLoc;
		}
	}
	
	/**
	 * Entries for locations that are not Node stay null.
	 */
	private Node.NodeDataCopy[] valueCopy(final Location[] target) {
		Node.NodeDataCopy[] res = new Node.NodeDataCopy[target.length];
		for(int index = 0; index < target.length; index++) {
			Location loc = target[index];
			if(loc instanceof Node) {
				Node n = (Node)loc;
				res[index] = n.getDataClone();
			}
		}
		return res;
	}

	public Location undoIt(final Game g, Location loc) {
		assert this.game == g;
		if(!this.redoOk) {
			this.redoData = valueCopy(this.target);
			this.redoOk = true;
		}
		// Remembered so that redoIt's default branch returns the location that was current at undo
		// time.
		this.redoLocation = loc;
		switch(this.type) {
		case OPERATION_ADD_NODE:
			this.game.performDeleteLocation(this.parent, this.target, this.targetPos, 
					this.newLocation);
			return this.newLocation;
		case OPERATION_DELETE_NODE:
			this.game.performAddLocation(this.parent, this.target, this.targetPos);
			this.game.performRestoreValue(this.target, this.undoData);
			return this.target[0];
		case OPERATION_CHANGE_PROPERTY:
			this.game.performRestoreValue(this.target, this.undoData);
			return null;
		default:
			return this.undoLocation != null ? this.undoLocation : this.target[0];
		}
	}
	
	public Location redoIt(final Game g) {
		assert this.game == g;
		switch(this.type) {
		case OPERATION_ADD_NODE:
			this.game.performAddLocation(this.parent, this.target, this.targetPos);
			this.game.performRestoreValue(this.target, this.redoData);
			// With no targets there is no node to return, so the parent is returned instead.
			if(this.target.length == 0) {
				return this.parent;
			} else {
				return this.target[0];
			}
		case OPERATION_DELETE_NODE:
			this.game.performDeleteLocation(this.parent, this.target, this.targetPos, 
					this.newLocation);
			return this.newLocation;
		case OPERATION_CHANGE_PROPERTY:
			this.game.performRestoreValue(this.target, this.redoData);
			return null;
		default:
			return this.redoLocation;
		}
	}

	public Location getUndoLocation() {
		return undoLocation;
	}

	public void setUndoLocation(final Location undoLocation) {
		this.undoLocation = undoLocation;
	}

	public int getType() {
		return this.type;
	}

	public Location[] getTarget() {
		return this.target;
	}
	

}
