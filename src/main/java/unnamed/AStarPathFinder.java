/*
 * Finds a shortest four-way grid path with A*. Each node's cost is the steps walked plus the
 * Manhattan distance to the goal. The cheapest open node is expanded, and its passable, in-bounds
 * neighbours are added to the open list or replace costlier entries. Passability comes from the
 * AudioManager singleton, and the bounds from its tile map. The two static lists are shared by
 * every call and are emptied before findPath returns, so each call starts with both empty.
 */
package unnamed;

import java.util.Vector;

public final class AStarPathFinder {
	/**
	 * Candidates still to expand; they are scanned linearly for the lowest cost.
	 */
	private static Vector openList = new Vector();
	/**
	 * Expanded nodes; after a success it is reused as the buffer for walking parents back from the
	 * goal.
	 */
	private static Vector closedList = new Vector();
	
	/**
	 * Returns the steps from start (excluded) to end (included) in walking order. If start equals
	 * end it returns an empty array, and if the open list runs dry first it returns null.
	 */
	public static PathNode[] findPath(int startX, int startY, int endX, int endY) {
		PathNode startNode = new PathNode(startX, startY);
		PathNode currentNode = null;
		PathNode endNode = null;
		
		// The first two terms are always zero, so the cost is just the estimate: start (2,3) to
		// end (5,1) gives 3 + 2 = 5.
		startNode.setCost(Math.abs(startNode.getX() - startX)+Math.abs(startNode.getY() - startY)
				+Math.abs(startNode.getX() - endX)+Math.abs(startNode.getY() - endY));
		openList.addElement(startNode);
		
		AudioManager audioManager = AudioManager.getInstance();
		TileMap2 map = audioManager.getTileMap();
		
		// Bounds are twice the tile map's width and height, so a neighbour must lie in
		// 0..mapMaxX-1 and 0..mapMaxY-1.
		int mapMaxX = map.getWidth() << 1;
		int mapMaxY = map.getHeight() << 1;
		while (!openList.isEmpty()) {
			PathNode pathNode = null;
			int index = 0;
			// The strict > keeps the earliest of several equal-cost nodes.
			while (index < openList.size()) {
				PathNode tmp = (PathNode)openList.elementAt(index);
				if (pathNode == null || pathNode.getCost() > tmp.getCost()) {
					pathNode = tmp;
				}
				++index;
			}
			openList.removeElement(pathNode);
			currentNode = pathNode;
			// The goal is accepted only when popped, not when first generated, so a cheaper route
			// found meanwhile can still replace it in the open list.
			if (pathNode.getX() == endX && currentNode.getY() == endY) {
				endNode = currentNode;
				break;
			}
			// steps walked to the current node: its cost less its estimate of the steps to go
			int walked = currentNode.getCost() - Math.abs(currentNode.getX() - endX) - Math.abs(currentNode.getY() - endY);
			// A neighbour costs walked + 1 plus its own estimate. From (4,2) with cost 6 toward
			// (5,1), walked is 6 - 2 = 4. The left neighbour (3,2) then gets 4 + 1 + 3 = 8, and
			// the right one (5,2) gets 4 + 1 + 1 = 6.
			if (currentNode.getX() - 1 >= 0 && audioManager.isPassable(currentNode.getX() - 1, currentNode.getY())) {
				pathNode = new PathNode(currentNode.getX() - 1, currentNode.getY());
				pathNode.setCost(walked + 1
						+Math.abs(pathNode.getX() - endX)+Math.abs(pathNode.getY() - endY));
				pathNode.setParent(currentNode);
				// A closed node is reopened only when this route is strictly cheaper; otherwise
				// the neighbour is dropped. An open entry is likewise replaced only by a strictly
				// cheaper one.
				PathNode closedNode = findNode(pathNode.getX(), pathNode.getY(), closedList);
				PathNode openNode = findNode(pathNode.getX(), pathNode.getY(), openList);
				if (closedNode == null) {
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				} else if (closedNode.getCost() > pathNode.getCost()) {
					closedList.removeElement(closedNode);
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				}
			}
			// The same add-or-replace rule applies to x + 1 and to both y neighbours; only the
			// bounds test differs.
			if (currentNode.getX() + 1 < mapMaxX && audioManager.isPassable(currentNode.getX() + 1, currentNode.getY())) {
				pathNode = new PathNode(currentNode.getX() + 1, currentNode.getY());
				pathNode.setCost(walked + 1
						+Math.abs(pathNode.getX() - endX)+Math.abs(pathNode.getY() - endY));
				pathNode.setParent(currentNode);
				PathNode closedNode = findNode(pathNode.getX(), pathNode.getY(), closedList);
				PathNode openNode = findNode(pathNode.getX(), pathNode.getY(), openList);
				if (closedNode == null) {
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				} else if (closedNode.getCost() > pathNode.getCost()) {
					closedList.removeElement(closedNode);
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				}
			}
			if (currentNode.getY() - 1 >= 0 && audioManager.isPassable(currentNode.getX(), currentNode.getY() - 1)) {
				pathNode = new PathNode(currentNode.getX(), currentNode.getY() - 1);
				pathNode.setCost(walked + 1
						+Math.abs(pathNode.getX() - endX)+Math.abs(pathNode.getY() - endY));
				pathNode.setParent(currentNode);
				PathNode closedNode = findNode(pathNode.getX(), pathNode.getY(), closedList);
				PathNode openNode = findNode(pathNode.getX(), pathNode.getY(), openList);
				if (closedNode == null) {
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				} else if (closedNode.getCost() > pathNode.getCost()) {
					closedList.removeElement(closedNode);
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				}
			}
			if (currentNode.getY() + 1 < mapMaxY && audioManager.isPassable(currentNode.getX(), currentNode.getY() + 1)) {
				pathNode = new PathNode(currentNode.getX(), currentNode.getY() + 1);
				pathNode.setCost(walked + 1
						+Math.abs(pathNode.getX() - endX)+Math.abs(pathNode.getY() - endY));
				pathNode.setParent(currentNode);
				PathNode closedNode = findNode(pathNode.getX(), pathNode.getY(), closedList);
				PathNode openNode = findNode(pathNode.getX(), pathNode.getY(), openList);
				if (closedNode == null) {
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				} else if (closedNode.getCost() > pathNode.getCost()) {
					closedList.removeElement(closedNode);
					if (openNode == null) {
						openList.addElement(pathNode);
					} else if (openNode.getCost() > pathNode.getCost()) {
						openList.removeElement(openNode);
						openList.addElement(pathNode);
					}
				}
			}
			// A node is closed only after all four neighbours are examined. The goal breaks out
			// before this, so it never enters the closed list.
			closedList.addElement(currentNode);
		}
		
		if (endNode != null) {
			closedList.removeAllElements();
			PathNode tmp = endNode;
			// The walk stops at the start node, leaving it out; when start equals end nothing is
			// collected.
			while (tmp != null && tmp != startNode) {
				closedList.addElement(tmp);
				tmp = tmp.getParent();
			}
			PathNode result[] = new PathNode[closedList.size()];
			int index = 0;
			while (index < result.length) {
				// closedList holds the path goal-first, so reading it backwards puts the first
				// step at index 0.
				result[index] = (PathNode)closedList.elementAt(result.length - 1 - index);
				++index;
			}
			openList.removeAllElements();
			closedList.removeAllElements();
			
			return result;
		} else {
			openList.removeAllElements();
			closedList.removeAllElements();
			return null;
		}
	}
	
	/**
	 * Returns the first node in list at the given cell, or null when none is there.
	 */
	private static PathNode findNode(int pathX, int pathY, Vector list) {
		int index = 0;
		while (index < list.size()) {
			PathNode pathNode;
			if ((pathNode = (PathNode)list.elementAt(index)).getX() == pathX && pathNode.getY() == pathY) {
				return pathNode;
			}
			++index;
		}
		return null;
	}
}
