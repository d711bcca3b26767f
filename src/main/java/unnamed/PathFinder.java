/*
 * Finds a route between two cells of a byte grid with an A* search that uses four-way moves, a
 * Manhattan heuristic and a 1-based binary min-heap. The map is read row-major as mapData[width*y
 * + x], while per-cell arrays are indexed [x][y]. Heap slots hold node numbers: heapX, heapY,
 * fCost and hCost are indexed by node number, while gCost, parents and visitedStamp are indexed by
 * cell. Stamps let each search reuse the arrays without clearing them, and a found route is left
 * in path with its length in stepCount[0].
 */
package unnamed;

public final class PathFinder {
  /**
   * Cell codes: -1 cannot be entered, and canStep also refuses a direct move between a cell coded
   * 0 and one coded 1.
   */
  private final byte[] mapData;
  private int cursor;
  public int width;
  public int height;
  /**
   * Rises by 2 per search, so any cell whose stamp is below searchStamp - 1 counts as unvisited in
   * the current search.
   */
  public int searchStamp;
  /**
   * Sized width*height+2 because each cell is opened at most once per search, so node numbers
   * never exceed width*height; slot 0 stays unused.
   */
  public int[] heap;
  public int[][] visitedStamp;
  public int[] heapX;
  public int[] heapY;
  public int[][] parentX;
  public int[][] parentY;
  public int[] fCost;
  public int[][] gCost;
  public int[] hCost;
  public int[] stepCount;
  public int[] pathFound;
  public ActorList path;

  /**
   * Per-cell arrays get one spare column and row; node-indexed arrays get two spare slots.
   */
  public PathFinder(byte[] mapData, int width, int height) {
    this.mapData = mapData;
    this.cursor = 0;
    this.width = width;
    this.height = height;
    this.searchStamp = 10;
    this.heap = new int[this.width * this.height + 2];
    this.visitedStamp = new int[this.width + 1][this.height + 1];
    this.heapX = new int[this.width * this.height + 2];
    this.heapY = new int[this.width * this.height + 2];
    this.parentX = new int[this.width + 1][this.height + 1];
    this.parentY = new int[this.width + 1][this.height + 1];
    this.fCost = new int[this.width * this.height + 2];
    this.gCost = new int[this.width + 1][this.height + 1];
    this.hCost = new int[this.width * this.height + 2];
    this.stepCount = new int[1];
    this.pathFound = new int[1];
    this.path = new ActorList();
  }

  /**
   * Looks only at cell codes, not distance, so with both points equal it tests whether a single
   * cell is passable, as findPath does for the target. Example: code 0 into code 1 is refused,
   * code 0 into code 2 is allowed.
   */
  private boolean canStep(int fromX, int fromY, int toX, int toY) {
    byte from = this.mapData[this.width * fromY + fromX];
    byte to = this.mapData[this.width * toY + toX];
    return to != -1 && (from != 0 || to != 1) && (from != 1 || to != 0);
  }

  // returns 1 when a path was found, 2 otherwise
  public final int findPath(int startX, int startY, int targetX, int targetY) {
    int nodeCount = 0;
    int result;
    // When start equals target no search runs, and the answer comes from pathFound[0], which each
    // search resets to 0.
    if (startX == targetX && startY == targetY && this.pathFound[0] > 0) {
      result = 1;
    } else if (startX == targetX && startY == targetY && this.pathFound[0] == 0) {
      result = 2;
    } else {
      // An impassable target returns 2 without searching.
      if (this.canStep(targetX, targetY, targetX, targetY)) {
        // Before the stamp grows large, every stamp is cleared and the counter restarts at 10, so
        // stamps left by old searches cannot match new ones.
        if (this.searchStamp > 1000000) {
          for(int x = 0; x < this.width; ++x) {
            for(int y = 0; y < this.height; ++y) {
              this.visitedStamp[x][y] = 0;
            }
          }

          this.searchStamp = 10;
        }

        this.searchStamp = this.searchStamp + 2;
        // closed cells carry searchStamp, open cells searchStamp - 1
        int openStamp = this.searchStamp - 1;
        this.stepCount[0] = 0;
        this.pathFound[0] = 0;
        // The start becomes node 1. It is the only open node, so it is popped first without
        // needing an fCost.
        this.gCost[startX][startY] = 0;
        int openCount = 1;
        this.heap[1] = 1;
        this.heapX[1] = startX;
        this.heapY[1] = startY;

        while(true) {
          if (openCount == 0) {
            result = 2;
            break;
          }

          // Pops the lowest-cost node: its cell is closed, then the last heap slot is moved to the
          // root.
          int x = this.heapX[this.heap[1]];
          int y = this.heapY[this.heap[1]];
          this.visitedStamp[x][y] = this.searchStamp;
          --openCount;
          this.heap[1] = this.heap[openCount + 1];
          int parent = 1;

          // sift the new heap root down
          while(true) {
            int child;
            if (parent * 2 + 1 <= openCount) {
              // child ends as whichever of parent, left child and right child has the lowest
              // fCost; ties go to the child.
              if (this.fCost[this.heap[parent]] >= this.fCost[this.heap[parent * 2]]) {
                child = parent * 2;
              } else {
                child = parent;
              }

              if (this.fCost[this.heap[child]] >= this.fCost[this.heap[parent * 2 + 1]]) {
                child = parent * 2 + 1;
              }
            } else if (parent * 2 <= openCount && this.fCost[this.heap[parent]] >= this.fCost[this.heap[parent * 2]]) {
              child = parent * 2;
            } else {
              child = parent;
            }

            if (parent == child) {
              break;
            }

            int swap = this.heap[parent];
            this.heap[parent] = this.heap[child];
            this.heap[child] = swap;
            parent = child;
          }

          // Scans the 3x3 block around the cell. The bounds tests drop cells outside the grid, and
          // the centre is skipped because its cell was just closed.
          for(int ny = y - 1; ny <= y + 1; ++ny) {
            for(int nx = x - 1; nx <= x + 1; ++nx) {
              if (nx != -1 && ny != -1 && nx != this.width && ny != this.height && this.visitedStamp[nx][ny] != this.searchStamp && this.canStep(x, y, nx, ny)) {
                boolean diagonal = false;
                if (nx == x - 1) {
                  if (ny == y - 1) {
                    diagonal = true;
                  } else if (ny == y + 1) {
                    diagonal = true;
                  }
                } else if (nx == x + 1) {
                  if (ny == y - 1) {
                    diagonal = true;
                  } else if (ny == y + 1) {
                    diagonal = true;
                  }
                }

                // Only the four straight neighbours are expanded; diagonal cells are never opened.
                if (!diagonal) {
                  // For a new cell: take the next node number and store g = parent g + step cost
                  // and h = 10 × Manhattan distance. Example: neighbour (2,3) of a cell with g 20
                  // and target (5,1) gives g 30, h (3+2)×10 = 50, f 80.
                  if (this.visitedStamp[nx][ny] != openStamp) {
                    ++nodeCount;
                    int pos = openCount + 1;
                    this.heap[pos] = nodeCount;
                    this.heapX[nodeCount] = nx;
                    this.heapY[nodeCount] = ny;
                    int stepCost = Math.abs(nx - x) == 1 && Math.abs(ny - y) == 1 ? 14 : 10;
                    this.gCost[nx][ny] = stepCost + this.gCost[x][y];
                    this.hCost[this.heap[pos]] = (Math.abs(nx - targetX) + Math.abs(ny - targetY)) * 10;
                    this.fCost[this.heap[pos]] = this.gCost[nx][ny] + this.hCost[this.heap[pos]];
                    this.parentX[nx][ny] = x;
                    this.parentY[nx][ny] = y;

                    // Sifts the new node up while its fCost is not above its parent's.
                    for(; pos != 1 && this.fCost[this.heap[pos]] <= this.fCost[this.heap[pos / 2]]; pos /= 2) {
                      int swap = this.heap[pos / 2];
                      this.heap[pos / 2] = this.heap[pos];
                      this.heap[pos] = swap;
                    }

                    ++openCount;
                    this.visitedStamp[nx][ny] = openStamp;
                  } else {
                    // For an already open cell: if reaching it through this cell is cheaper,
                    // rewrite its parent and g, find its heap slot by a linear scan and sift it up
                    // with the new f.
                    int newCost = (Math.abs(nx - x) == 1 && Math.abs(ny - y) == 1 ? 14 : 10) + this.gCost[x][y];
                    if (newCost < this.gCost[nx][ny]) {
                      this.parentX[nx][ny] = x;
                      this.parentY[nx][ny] = y;
                      this.gCost[nx][ny] = newCost;

                      for(int i = 1; i <= openCount; ++i) {
                        if (this.heapX[this.heap[i]] == nx && this.heapY[this.heap[i]] == ny) {
                          this.fCost[this.heap[i]] = this.gCost[nx][ny] + this.hCost[this.heap[i]];

                          for(int pos = i; pos != 1 && this.fCost[this.heap[pos]] < this.fCost[this.heap[pos / 2]]; pos /= 2) {
                            int swap = this.heap[pos / 2];
                            this.heap[pos / 2] = this.heap[pos];
                            this.heap[pos] = swap;
                          }
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
          }

          // The search stops as soon as the target is opened, before it is popped.
          if (this.visitedStamp[targetX][targetY] == openStamp) {
            result = 1;
            break;
          }
        }

        if (result == 1) {
          this.path.clear();
          int y = targetY;
          int x = targetX;

          // count the steps back to the start, then collect the path from the target
          while(true) {
            int px = this.parentX[x][y];
            y = this.parentY[x][y];
            // stepCount[0] ends as the number of moves; a target next to the start gives 1.
            this.stepCount[0] = this.stepCount[0] + 1;
            if (px == startX && y == startY) {
              while(true) {
                // path receives {x, y} pairs from the target back toward the start. The start cell
                // is never added, so the count of pairs equals stepCount[0].
                this.path.add(new int[]{targetX, targetY});
                int nextX = this.parentX[targetX][targetY];
                targetY = this.parentY[targetX][targetY];
                if (nextX == startX && targetY == startY) {
                  return result;
                }

                targetX = nextX;
              }
            }

            x = px;
          }
        }

        return result;
      }

      result = 2;
    }

    return result;
  }
}
