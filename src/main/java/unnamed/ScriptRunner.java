/*
 * Loads and runs numbered scripts of a small bytecode from one resource file, sharing a 100-byte
 * variable array with the rest of the program. open must come first: it resets all state and reads
 * the header and script 0. run then steps through commands, handling negative codes itself
 * (assignment, conditional jump, call, return, end, preload, unload) and passing every other code
 * with its arguments to the current scene. Scripts load on demand into
 * scripts[script][command][slot], string arguments live in a shared list read through getString,
 * and calls nest through a stack of (script, pc) frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScriptRunner {
  private static boolean running;
  private static boolean continuing;
  /**
   * A slot of type 10 refers to this array by index, both when read and when assigned.
   */
  public static byte[] variables;
  private static byte stackDepth;
  /**
   * Each frame holds a caller's script id and the pc of its call command; with eight frames, calls
   * nest at most eight deep.
   */
  private static short[][] callStack;
  private static short scriptId;
  private static short pc;
  private static String scriptName;
  private static short[][][] scripts;
  private static short[] args;
  private static ActorList strings = new ActorList();

  public static void stop() {
    running = false;
  }

  /**
   * With headerLoaded false it always rereads the header, rebuilding variables from the file and
   * allocating an empty script table. With true it does nothing if the script is already cached.
   * After the header comes one 4-byte int per script; the int for this index is a skip distance
   * counted from just after it to the script body.
   */
  private static void loadScript(int index, boolean headerLoaded) {
    try {
      if (!headerLoaded || scripts[index] == null) {
        DataInputStream stream = GameUtil.openStream(scriptName);
        int count = stream.readShort();
        if (headerLoaded) {
          // skip the stored variables and the script count
          stream.skipBytes(count + 2);
        } else {
          variables = new byte[100];

          for (int i = 0; i < count; ++i) {
            variables[i] = stream.readByte();
          }

          int scriptCount = stream.readShort();
          scripts = new short[scriptCount][][];
        }

        stream.skipBytes(index << 2);
        stream.skipBytes(stream.readInt());
        count = stream.readShort();
        // A command becomes [code, argc, then a (type, value) pair per argument]. Code -1 instead
        // stores, for each condition, a left pair, an operator and a right pair, followed by a
        // jump offset, giving argc*5 + 3 shorts.
        scripts[index] = new short[count][];

        for (int i = 0; i < count; ++i) {
          int cmd = stream.readShort();
          short argc = (short)stream.readByte();
          int offset;
          if (cmd == -1) {
            offset = argc * 5 + 2 + 1;
            scripts[index][i] = new short[offset];
          } else {
            offset = (argc << 1) + 2;
            scripts[index][i] = new short[offset];
          }

          scripts[index][i][0] = (short)cmd;
          scripts[index][i][1] = argc;
          offset = 2;

          for (int j = 0; j < argc; ++j) {
            if (cmd == -1) {
              // Each condition is stored as left pair, operator byte, right pair. The second
              // readArg below supplies the right pair.
              readArg(stream, scripts[index][i], offset);
              offset += 2;
              scripts[index][i][offset] = (short)stream.readByte();
              ++offset;
            }

            readArg(stream, scripts[index][i], offset);
            offset += 2;
          }

          if (cmd == -1) {
            // The jump offset is relative to the conditional's own position; run adds it to pc.
            scripts[index][i][offset] = stream.readShort();
          }
        }

        stream.close();
      }
    } catch (IOException e) {
      GameUtil.showError("GScript.loadScript() error.", e);
    }
  }

  /**
   * Reads exactly variables.length bytes in index order, the layout writeVariables writes, so it
   * needs the array that open allocates.
   */
  public static void readVariables(DataInputStream stream) throws IOException {
    for(int i = 0; i < variables.length; ++i) {
      variables[i] = stream.readByte();
    }

  }

  /**
   * Stores the type byte and the value at cmds[offset] and cmds[offset + 1]. Types 10, 11, 12 and
   * 17 read a short, and 15, 16 and 18 read a byte. Types 13 and 14 read a character string and
   * store its list index. Any other type reads nothing and stores 0.
   */
  private static void readArg(DataInputStream stream, short[] cmds, int offset) throws IOException {
    byte cmdType = stream.readByte();
    short count;
    StringBuffer buffer;
    short paramValue;
    switch(cmdType) {
      case 10:
      case 11:
      case 12:
      case 17:
        paramValue = stream.readShort();
        break;
      case 13:
      case 14:
        buffer = new StringBuffer("");
        count = stream.readShort();

        for(int i = 0; i < count; ++i) {
          buffer.append(stream.readChar());
        }

        // reuse a freed string slot if there is one
        for(int idx = 0; idx < strings.count; ++idx) {
          String string = (String)strings.items[idx];
          // Only slots set to "" count as free, and the first one found is taken; null slots are
          // never reused.
          if (string != null && string.equals("")) {
            strings.items[idx] = buffer.toString();
            cmds[offset] = (short)cmdType;
            cmds[offset + 1] = (short)idx;
            return;
          }
        }

        strings.add(buffer.toString());
        paramValue = (short)(strings.count - 1);
        break;
      case 15:
      case 16:
        paramValue = (short)stream.readByte();
        break;
      case 18:
        paramValue = (short)stream.readByte();
        break;
      default:
        paramValue = 0;
    }

    cmds[offset] = (short)cmdType;
    cmds[offset + 1] = paramValue;
  }

  public static void writeVariables(DataOutputStream stream) throws IOException {
    for(int i = 0; i < variables.length; ++i) {
      stream.writeByte(variables[i]);
    }

  }

  public static void clearVariables() {
    for(int i = 0; i < variables.length; ++i) {
      variables[i] = 0;
    }

  }

  /**
   * Drops the previous file's commands, strings, arguments, variables and frames, then loads
   * script 0 together with the header, so the variables and the script table come from the new
   * file.
   */
  public static void open(String scriptName) {
    if (scripts != null) {
      for(int x = 0; x < scripts.length; ++x) {
        if (scripts[x] != null) {
          for(int i = 0; i < scripts[x].length; ++i) {
            scripts[x][i] = null;
          }
        }
      }
    }

    strings.clear();
    args = null;
    variables = null;
    if (callStack != null) {
      for(int x = 0; x < callStack.length; ++x) {
        callStack[x] = null;
      }

      callStack = null;
    }

    ScriptRunner.scriptName = scriptName;
    callStack = new short[8][2];
    stackDepth = 0;
    scriptId = 0;
    pc = 0;
    loadScript(scriptId, false);
    args = new short[8];
    running = true;
    continuing = true;
  }

  private static void popCall() {
    --stackDepth;
    scriptId = callStack[stackDepth][0];
    pc = callStack[stackDepth][1];
  }

  /**
   * Runs script index from its first command until it and every caller end, an end command runs,
   * the outermost return runs, or stop() clears running. The script is loaded first if it is not
   * cached.
   */
  public static void run(int index) {
    running = true;
    continuing = true;
    scriptId = (short)index;
    pc = 0;
    if (scripts[scriptId] == null) {
      loadScript(scriptId, true);
    }

    while(running && continuing && pc < scripts[scriptId].length) {
      if (pc >= 0 && pc < scripts[scriptId].length) {
        short command = scripts[scriptId][pc][0];
        if (command != -1) {
          short k = scripts[scriptId][pc][1];
          // args keeps only the value of each pair (slots 3, 5, ...) and drops the types. A -1
          // command leaves the previous args in place.
          args = new short[k];
          short offset = 3;

          for(int i = 0; i < k; ++i) {
            args[i] = scripts[scriptId][pc][offset];
            offset += 2;
          }
        }

        switch(command) {
          case -7: {
            // assignment: target = value, or target = left op right, clamped to 100
            short argc = scripts[scriptId][pc][1];
            if (argc >= 2 && argc <= 4) {
              // Slot 3 holds the target variable index, slots 4 and 5 the first operand's type and
              // value, slot 7 the operator, and slots 8 and 9 the second operand; type 10 marks a
              // variable index.
              short target = scripts[scriptId][pc][3];
              if (argc == 2) {
                short value;
                if (scripts[scriptId][pc][4] == 10) {
                  value = variables[scripts[scriptId][pc][5]];
                } else {
                  value = scripts[scriptId][pc][5];
                }

                variables[target] = (byte)value;
              } else if (argc == 4) {
                short left;
                if (scripts[scriptId][pc][4] == 10) {
                  left = variables[scripts[scriptId][pc][5]];
                } else {
                  left = scripts[scriptId][pc][5];
                }

                short operator = scripts[scriptId][pc][7];
                short right;
                if (scripts[scriptId][pc][8] == 10) {
                  right = variables[scripts[scriptId][pc][9]];
                } else {
                  right = scripts[scriptId][pc][9];
                }

                switch(operator) {
                  case 6:
                    variables[target] = (byte)(left + right);
                    break;
                  case 7:
                    variables[target] = (byte)(left - right);
                    break;
                  case 8:
                    variables[target] = (byte)(left * right);
                    break;
                  case 9:
                    variables[target] = (byte)(left / right);
                    break;
                  default:
                    break;
                }
              }

              // Only an upper bound is applied: 90 + 20 stores 110, which then becomes 100.
              variables[target] = (byte)Math.min(100, variables[target]);
            }
            break;
          }
          case -6: {
            // unload a script and free its strings
            short n = args[0];
            if (scripts[n] != null) {
              for(int i = 0; i < scripts[n].length; ++i) {
                // Only commands with non-negative codes are scanned, so string arguments of
                // negative-code commands keep their slots.
                if (scripts[n][i][0] >= 0) {
                  short count = scripts[n][i][1];

                  for(int j = 0; j < count; ++j) {
                    short argType = scripts[n][i][(j << 1) + 2];
                    // Only type 13 and 14 arguments own strings. Their slots are blanked so
                    // readArg can reuse them.
                    if (argType == 13 || argType == 14) {
                      short stringIndex = scripts[n][i][(j << 1) + 3];
                      strings.items[stringIndex] = "";
                    }
                  }
                }
              }

              scripts[n] = null;
            }
            break;
          }
          case -5:
            // Preloads a script; nothing is read if it is already cached.
            loadScript(args[0], true);
            break;
          case -4:
            // Ends the whole run: the frames are cleared and running is set to false, so the loop
            // exits after pc is bumped.
            stackDepth = 0;
            pc = (short)scripts[scriptId].length;
            running = false;
            break;
          case -3:
            // Return: with a caller waiting, its frame is restored and the ++pc below resumes
            // after the call command; otherwise the run stops without advancing pc.
            if (stackDepth > 0) {
              popCall();
              break;
            }
            running = false;
            continue;
          case -2:
            // Call: the current script and pc are pushed, then script args[0] starts at command 0.
            // continue skips ++pc so the callee's first command is not passed over.
            callStack[stackDepth][0] = scriptId;
            callStack[stackDepth][1] = pc;
            ++stackDepth;
            scriptId = args[0];
            pc = 0;
            loadScript(scriptId, true);
            continue;
          case -1: {
            // on the first false condition, jump by the stored offset
            short conditionCount = scripts[scriptId][pc][1];

            // Every condition must hold. At the first false one, pc jumps by the stored offset and
            // ++pc adds one more: pc 4 with offset 3 becomes 7, and command 8 runs next.
            for(int m = 0; m < conditionCount; ++m) {
              short leftType = scripts[scriptId][pc][m * 5 + 2];
              short leftValue = scripts[scriptId][pc][m * 5 + 2 + 1];
              short operator = scripts[scriptId][pc][m * 5 + 2 + 2];
              short rightType = scripts[scriptId][pc][m * 5 + 2 + 3];
              short rightVal = scripts[scriptId][pc][m * 5 + 2 + 4];
              if (leftType == 10) {
                leftValue = variables[leftValue];
              }

              if (rightType == 10) {
                rightVal = variables[rightVal];
              }

              boolean conditionMet;
              switch(operator) {
                case 10:
                  conditionMet = leftValue == rightVal;
                  break;
                case 11:
                  conditionMet = leftValue != rightVal;
                  break;
                case 12:
                  conditionMet = leftValue < rightVal;
                  break;
                case 13:
                  conditionMet = leftValue > rightVal;
                  break;
                case 14:
                  conditionMet = leftValue <= rightVal;
                  break;
                case 15:
                  conditionMet = leftValue >= rightVal;
                  break;
                default:
                  conditionMet = false;
                  break;
              }

              if (!conditionMet) {
                int last = scripts[scriptId][pc].length - 1;
                pc = (short)(scripts[scriptId][pc][last] + pc);
                break;
              }
            }
            break;
          }
          default:
            continuing = true;
            // Codes not handled here go to the current scene with the value-only args.
            GameMain.getScene().runScriptCommand(command, args);
            break;
        }

        ++pc;

        // When a called script finishes, control returns to its caller just past the call,
        // repeating while callers also finish; finishing the outermost script stops the run.
        while(pc == scripts[scriptId].length) {
          if (stackDepth <= 0) {
            running = false;
            break;
          }

          popCall();
          ++pc;
        }
      }
    }
  }

  /**
   * Returns the string whose list index was stored as the value of a type 13 or 14 argument; a
   * freed slot gives "".
   */
  public static String getString(int index) {
    return (String)strings.items[index];
  }
}
