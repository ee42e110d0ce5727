/*
 * Stores the nonzero coefficients of one row as a singly linked list threaded through three
 * parallel arrays: variables holds each entry's id, constants its coefficient and nextIndex the
 * slot of the next entry. Entries are linked in ascending id order, so each insert first walks the
 * list to find the last entry with a smaller id and splices the new slot after it. An insert
 * always calls the variable's addToRow with owner and raises its usageCount. A removal lowers
 * usageCount and calls removeFromRow only when asked. Stored ids are turned back into variables by
 * indexing system.tertiary.
 */
package app.solver;

import VeldaLix.MultiTypeHolder;

import java.util.Arrays;

/**
 * Variable coefficients kept as a linked list over parallel arrays, ordered by variable id.
 */
public final class SolverRow {
    /**
     * Slot of the first entry, or -1 when the row is empty.
     */
    public int head;
    /**
     * While filling slots in sequence, this is the last slot used. Once full is set, it points at
     * the last array slot or at the slot most recently freed by removeVariable, which the next
     * insert tries first.
     */
    public int tail;
    /**
     * Slot of the following entry, or -1 at the end of the list.
     */
    public int[] nextIndex;
    public float[] constants;
    /**
     * Set once sequential filling reaches the end of the arrays. After that, new entries reuse
     * freed slots or make the arrays grow.
     */
    public boolean full;
    public final WxUserInfo owner;
    /**
     * Count of linked entries; every walk stops after this many steps as well as at -1.
     */
    public int size;
    /**
     * Its tertiary field is cast to an array of variables indexed by id.
     */
    public final MultiTypeHolder system;
    /**
     * Tracks the array length and doubles each time the arrays grow.
     */
    public int capacity;
    /**
     * Variable id for each slot; -1 marks a slot freed by removeVariable, which is what the
     * free-slot scan looks for.
     */
    public int[] variables;

    public SolverRow(WxUserInfo wxUserInfo, MultiTypeHolder multiTypeHolder) {
        this.size = 0;
        this.capacity = 8;
        this.variables = new int[8];
        this.nextIndex = new int[8];
        this.constants = new float[8];
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.owner = wxUserInfo;
        this.system = multiTypeHolder;
    }

    /**
     * Adds value to the variable's coefficient, or inserts a new entry when the variable is
     * absent; a zero value does nothing. If the sum becomes exactly 0, the entry is unlinked,
     * usageCount and size drop, and removeFromRow is called only when detach is true.
     */
    public final void addVariable(AppClickListener appClickListener, float value, boolean detach) {
        if (value != 0.0f) {
            int current = this.head;
            WxUserInfo row = this.owner;
            if (current != -1) {
                int counter = 0;
                int previous = -1;
                // previous ends as the last entry whose id is below the target, which is the node
                // to insert after. For example, with ids 2, 5 and 7 and target 6, it is the slot
                // holding 5.
                for (; current != -1 && counter < this.size; current = this.nextIndex[current], counter++) {
                    int id = this.variables[current];
                    int targetId = appClickListener.id;
                    if (id == targetId) {
                        // For example, an existing 1.5 plus a value of -1.5 gives 0 and removes
                        // the entry; any other sum just stays stored.
                        if ((this.constants[current] += value) == 0.0f) {
                            if (current == this.head) {
                                this.head = this.nextIndex[current];
                            } else {
                                this.nextIndex[previous] = this.nextIndex[current];
                            }
                            if (detach) {
                                appClickListener.removeFromRow(row);
                            }
                            if (this.full) {
                                this.tail = current;
                            }
                            appClickListener.usageCount--;
                            this.size--;
                            return;
                        }
                        return;
                    }
                    if (id < targetId) {
                        previous = current;
                    }
                }
                // Pick a free slot: after the tail, a freed one, or a new one after growing.
                int slot = this.tail;
                // When full, tail is reused only if it is marked -1. Otherwise slot is pushed past
                // the end, which forces a scan or growth.
                if (this.full) {
                    if (this.variables[slot] != -1) {
                        slot = this.variables.length;
                    }
                } else {
                    slot++;
                }
                if (slot >= this.variables.length && this.size < this.variables.length) {
                    for (int index = 0; index < this.variables.length; index++) {
                        if (this.variables[index] == -1) {
                            slot = index;
                            break;
                        }
                    }
                }
                // Growth example: 8 slots are all occupied, so slot becomes 8 and capacity doubles
                // to 16. tail is set to 7 and then advanced to 8 once the new entry is placed.
                if (slot >= this.variables.length) {
                    slot = this.variables.length;
                    this.capacity *= 2;
                    this.full = false;
                    this.tail = slot - 1;
                    this.constants = Arrays.copyOf(this.constants, this.capacity);
                    this.variables = Arrays.copyOf(this.variables, this.capacity);
                    this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
                }
                this.variables[slot] = appClickListener.id;
                this.constants[slot] = value;
                // For example, inserting id 2 into slot 1 ahead of a head holding 5 in slot 0
                // makes slot 1 the head and points it at slot 0.
                if (previous != -1) {
                    this.nextIndex[slot] = this.nextIndex[previous];
                    this.nextIndex[previous] = slot;
                } else {
                    this.nextIndex[slot] = this.head;
                    this.head = slot;
                }
                appClickListener.usageCount++;
                appClickListener.addToRow(row);
                this.size++;
                if (!this.full) {
                    this.tail++;
                }
                if (this.tail >= this.variables.length) {
                    this.full = true;
                    this.tail = this.variables.length - 1;
                }
                return;
            }
            // With an empty row, the first entry always goes to slot 0.
            this.head = 0;
            this.constants[0] = value;
            this.variables[0] = appClickListener.id;
            this.nextIndex[0] = -1;
            appClickListener.usageCount++;
            appClickListener.addToRow(row);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.variables.length) {
                    this.full = true;
                    this.tail = this.variables.length - 1;
                }
            }
        }
    }

    /**
     * Calls removeFromRow on each linked variable found in system.tertiary, then resets the
     * indices. The arrays keep their capacity and contents, which later inserts overwrite.
     */
    public final void clear() {
        int counter = 0;
        for (int current = this.head; current != -1 && counter < this.size; current = this.nextIndex[current]) {
            AppClickListener appClickListener = ((AppClickListener[]) this.system.tertiary)[this.variables[current]];
            if (appClickListener != null) {
                appClickListener.removeFromRow(this.owner);
            }
            counter++;
        }
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    /**
     * Returns the variable at the given position in ascending-id order, or null when position is
     * negative or not below size.
     */
    public final AppClickListener getVariable(int position) {
        int counter = 0;
        for (int current = this.head; current != -1 && counter < this.size; current = this.nextIndex[current]) {
            if (counter == position) {
                return ((AppClickListener[]) this.system.tertiary)[this.variables[current]];
            }
            counter++;
        }
        return null;
    }

    /**
     * Works like addVariable but replaces the coefficient instead of adding to it. A zero value
     * removes the variable and always calls removeFromRow.
     */
    public final void setVariable(AppClickListener appClickListener, float value) {
        if (value == 0.0f) {
            removeVariable(appClickListener, true);
            return;
        }
        int current = this.head;
        WxUserInfo row = this.owner;
        if (current == -1) {
            this.head = 0;
            this.constants[0] = value;
            this.variables[0] = appClickListener.id;
            this.nextIndex[0] = -1;
            appClickListener.usageCount++;
            appClickListener.addToRow(row);
            this.size++;
            if (!this.full) {
                this.tail++;
                if (this.tail >= this.variables.length) {
                    this.full = true;
                    this.tail = this.variables.length - 1;
                }
            }
            return;
        }
        int counter = 0;
        int previous = -1;
        for (; current != -1 && counter < this.size; current = this.nextIndex[current], counter++) {
            int id = this.variables[current];
            int targetId = appClickListener.id;
            if (id == targetId) {
                this.constants[current] = value;
                return;
            }
            if (id < targetId) {
                previous = current;
            }
        }
        // Pick a free slot: after the tail, a freed one, or a new one after growing.
        int slot = this.tail;
        if (this.full) {
            if (this.variables[slot] != -1) {
                slot = this.variables.length;
            }
        } else {
            slot++;
        }
        if (slot >= this.variables.length && this.size < this.variables.length) {
            for (int index = 0; index < this.variables.length; index++) {
                if (this.variables[index] == -1) {
                    slot = index;
                    break;
                }
            }
        }
        if (slot >= this.variables.length) {
            slot = this.variables.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = slot - 1;
            this.constants = Arrays.copyOf(this.constants, this.capacity);
            this.variables = Arrays.copyOf(this.variables, this.capacity);
            this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
        }
        this.variables[slot] = appClickListener.id;
        this.constants[slot] = value;
        if (previous != -1) {
            this.nextIndex[slot] = this.nextIndex[previous];
            this.nextIndex[previous] = slot;
        } else {
            this.nextIndex[slot] = this.head;
            this.head = slot;
        }
        appClickListener.usageCount++;
        appClickListener.addToRow(row);
        int newSize = ++this.size;
        if (!this.full) {
            this.tail++;
        }
        // Unlike addVariable, this also sets full as soon as the entry count reaches the array
        // length.
        if (newSize >= this.variables.length) {
            this.full = true;
        }
        if (this.tail >= this.variables.length) {
            this.full = true;
            this.tail = this.variables.length - 1;
        }
    }

    /**
     * Returns 0 when the variable has no entry, which matches the rule that zero coefficients are
     * never stored.
     */
    public final float getValue(AppClickListener appClickListener) {
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            if (this.variables[current] == appClickListener.id) {
                return this.constants[current];
            }
            current = this.nextIndex[current];
            counter++;
        }
        return 0.0f;
    }

    /**
     * Returns the coefficient at a list position counted the same way as in getVariable, or 0 when
     * the position is out of range.
     */
    public final float getValueAt(int position) {
        int counter = 0;
        for (int current = this.head; current != -1 && counter < this.size; current = this.nextIndex[current]) {
            if (counter == position) {
                return this.constants[current];
            }
            counter++;
        }
        return 0.0f;
    }

    /**
     * Builds one segment per entry in list order: " -> ", the coefficient, " : " and the variable
     * found by id. An empty row gives an empty string.
     */
    @Override
    public final String toString() {
        int current = this.head;
        String str = "";
        int counter = 0;
        while (current != -1 && counter < this.size) {
            String prefix = StringUtils.concat(str, " -> ");
            StringBuilder valueBuilder = StringUtils.builderOf(prefix);
            valueBuilder.append(this.constants[current]);
            valueBuilder.append(" : ");
            str = valueBuilder.toString();
            StringBuilder entryBuilder = StringUtils.builderOf(str);
            entryBuilder.append(((AppClickListener[]) this.system.tertiary)[this.variables[current]]);
            str = entryBuilder.toString();
            current = this.nextIndex[current];
            counter++;
        }
        return str;
    }

    /**
     * Unlinks the variable's entry and returns its coefficient, or returns 0 when the variable is
     * absent. When full is set, tail is moved to the freed slot so the next insert takes it
     * directly.
     */
    public final float removeVariable(AppClickListener appClickListener, boolean detach) {
        int current = this.head;
        if (current != -1) {
            int counter = 0;
            int previous = -1;
            int next;
            while (current != -1 && counter < this.size) {
                if (this.variables[current] == appClickListener.id) {
                    if (current == this.head) {
                        this.head = this.nextIndex[current];
                    } else {
                        this.nextIndex[previous] = this.nextIndex[current];
                    }
                    if (detach) {
                        appClickListener.removeFromRow(this.owner);
                    }
                    appClickListener.usageCount--;
                    this.size--;
                    // The coefficient is left in constants so the return below can still read it.
                    this.variables[current] = -1;
                    if (this.full) {
                        this.tail = current;
                    }
                    return this.constants[current];
                }
                next = this.nextIndex[current];
                counter++;
                previous = current;
                current = next;
            }
        }
        return 0.0f;
    }

    /**
     * Among entries with a negative coefficient whose variable has type 3 or 4, is not flagged in
     * excluded and is not the given variable, returns the one with the most negative coefficient,
     * or null if none qualifies. excluded is indexed by id, and null means nothing is excluded.
     * Ties keep the first entry found, which has the lower id. For example, coefficients -4 (type
     * 2), -1 (type 3) and -2 (type 4) give the type-4 variable.
     */
    public final AppClickListener pickPivot(boolean[] excluded, AppClickListener appClickListener) {
        int current = this.head;
        float lowest = 0.0f;
        AppClickListener candidate = null;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            float value = this.constants[current];
            if (value < 0.0f) {
                AppClickListener variable = ((AppClickListener[]) this.system.tertiary)[this.variables[current]];
                if ((excluded == null || !excluded[variable.id]) && variable != appClickListener) {
                    int type = variable.type;
                    if ((type == 3 || type == 4) && value < lowest) {
                        candidate = variable;
                        lowest = value;
                    }
                }
            }
            current = this.nextIndex[current];
            counter++;
        }
        return candidate;
    }
}
