/*
 * Holds the party's gold, a list of material stacks (ActorRef) and a list of equipment entries
 * (ConsumableItem), as one shared instance built when the class loads. Adding merges any entry
 * whose item id is already held into that entry's count, and reducing removes an entry once its
 * count runs out. save writes gold, then equipment, then stacks as id/count pairs of shorts. load
 * reads them back in that order, resolving ids through GameData and merging through the same add
 * methods. buy and sell adjust gold and counts together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory
{

    /**
     * Material stacks as ActorRef objects; addStack keeps at most one per item id, and load and
     * buy rely on that merging.
     */
    private Vector stacks;
    private Vector equipment;
    /**
     * Created in the static initializer below, so getInstance returns it from the moment the class
     * is loaded.
     */
    private static Inventory instance;
    /**
     * Stored as a long, although addGold, removeGold and the shop methods change it in int-sized
     * steps.
     */
    private long gold;

    public static Inventory getInstance()
    {
        return instance;
    }

    /**
     * Returns to the state the constructor leaves. load adds to whatever is present, so loading
     * into a non-empty inventory merges with the entries already held.
     */
    public final void clear()
    {
        stacks.removeAllElements();
        equipment.removeAllElements();

        gold = 0L;
    }

    public final void save(DataOutputStream out)
        throws IOException
    {
        // The layout is gold (8 bytes), equipment count, equipment id/count pairs, stack count,
        // then stack id/count pairs, and load must read in exactly this order. Ids and counts go
        // out as 16-bit shorts, so a value above 32767 reads back negative.
        out.writeLong(gold);
        ConsumableItem items[] = getEquipmentArray();
        out.writeShort(items.length);
        for(int i = 0; i < items.length; i++)
        {
            out.writeShort(items[i].getItem().getId());
            out.writeShort(items[i].getCount());
        }

        ActorRef allStacks[] = getStackArray();
        out.writeShort(allStacks.length);
        for(int j = 0; j < allStacks.length; j++)
        {
            out.writeShort(allStacks[j].getItem().getId());
            out.writeShort(allStacks[j].getCount());
        }

    }

    public final void load(DataInputStream in)
        throws IOException
    {
        gold = in.readLong();
        // Counts come back as signed shorts, so a negative count makes the loop run zero times.
        short equipmentCount = in.readShort();
        for(int i = 0; i < equipmentCount; i++)
        {
            short gearId = in.readShort();
            short count = in.readShort();
            // Each gear object comes from GameData by id, and addEquipment merges it with any
            // entry already held for that id.
            Equipment gear = GameData.getInstance().getGear(gearId);
            addEquipment(new ConsumableItem(gear, count));
        }

        short stackCount = in.readShort();
        for(int k = 0; k < stackCount; k++)
        {
            short materialId = in.readShort();
            short stackSize = in.readShort();
            Material item = GameData.getInstance().getItem(materialId);
            addStack(new ActorRef(item, stackSize));
        }
    }

    /**
     * Returns one count per entry of actions, in the same positions, with zero where the item
     * isn't held or the entry is null. The branch is chosen by the array's runtime type, not by
     * its elements. A Material[] is matched against stacks and an Equipment[] against equipment,
     * while any other array, such as a plain Action[], gives all zeros. Example: Material[]{a,
     * null} with five of a held gives {5, 0}.
     */
    public final int[] getCounts(Action actions[])
    {
        int ai[] = new int[actions.length];
        if(actions instanceof Material[])
        {
            for(int i = 0; i < stacks.size(); i++)
            {
                ActorRef stack = (ActorRef)

                        stacks.elementAt(i);
                for(int k = 0; k < actions.length; k++)
                {
                    if(actions[k] != null && 
                            stack.getItem().getId() == ((Material)actions[k]).getId())
                    {
                        ai[k] = stack.getCount();
                    }
                }

            }

        } else
        if(actions instanceof Equipment[])
        {
            for(int j = 0; j < equipment.size(); j++)
            {
                ConsumableItem item = (ConsumableItem)
                        equipment.elementAt(j);
                for(int l = 0; l < actions.length; l++)
                {
                    if(actions[l] != null && 
                            item.getItem().getId() == ((Equipment)actions[l]).getId())
                    {
                        ai[l] = item.getCount();
                    }
                }

            }

        }
        return ai;
    }

    /**
     * Subtracts amount and drops the stack only when its count lands exactly on zero;
     * reduceEquipment uses <= 0 instead. removeElement finds the stack by equals, so it has to be
     * one stored in this inventory.
     */
    public final void reduceStack(ActorRef stack, int amount)
    {
        stack.setCount(stack.getCount() - amount);
        if(stack.getCount() == 0)
        {
            stacks.removeElement(stack);
        }
    }

    /**
     * Collects the stacks whose item kind is 0, then every equipment entry, each group in list
     * order; stacks of other kinds are left out. The cast requires ActorRef and ConsumableItem
     * objects to be Behavior2 instances.
     */
    public final Behavior2[] getAllItems()
    {
        Vector vector = new Vector(10, 10);
        for(int i = 0; i < stacks.size(); i++)
        {
            ActorRef stack = (ActorRef)

                    stacks.elementAt(i);
            if(stack.getItem().getKind() == 0)
            {
                vector.addElement(stack);
            }
        }

        for(int j = 0; j < equipment.size(); j++)
        {
            vector.addElement((ConsumableItem)

                    equipment.elementAt(j));
        }

        Behavior2 entries[] = new Behavior2[vector.size()];
        for(int k = 0; k < entries.length; k++)
        {
            entries[k] = (Behavior2)vector.elementAt(k);
        }

        return entries;
    }

    /**
     * Charges the full price and adds one unit, merging with an existing entry of the same id. Any
     * Action that isn't a Material is cast to Equipment.
     */
    public final void buy(Action action)
    {
        gold -= action.getPrice();
        if(action instanceof Material)
        {
            addStack(new ActorRef((Material)action, 1));
        } else
        {
            addEquipment(new ConsumableItem((Equipment)action, 1));
        }
    }

    public final void sell(Behavior2 entry)
    {
        // Refunds half the price by integer division, so a price of 15 gives 7, then takes one
        // unit from the entry passed in.
        gold += entry.getItem().getPrice() / 2;
        if(entry instanceof ActorRef)
        {
            reduceStack((ActorRef)entry, 1);
        } else
        {
            reduceEquipment((ConsumableItem)entry, 1);
        }
    }

    /**
     * Merges by item id. When a stack with the same id exists, its count grows and the passed
     * object is not stored, so later changes to that object don't reach the inventory.
     */
    public final void addStack(ActorRef stack)
    {
        ActorRef existing = null;
        for(int i = 0; i < stacks.size(); i++)
        {
            ActorRef other = (ActorRef)

                    stacks.elementAt(i);
            if(other.getItem().getId() == stack.getItem().getId())
            {
                existing = other;
                break;
            }
        }

        if(existing != null)
        {
            existing.setCount(existing.getCount() + stack.getCount());
        } else
        {
            stacks.addElement(stack);
        }
    }

    public final void removeStack(ActorRef stack)
    {
        stacks.removeElement(stack);
    }

    /**
     * Linear search by id. It returns the stored stack itself, so changing its count changes the
     * inventory; it returns null when no stack has that id.
     */
    public final ActorRef findStack(Material item)
    {
        for(int i = 0; i < stacks.size(); i++)
        {
            ActorRef stack = (ActorRef)

                    stacks.elementAt(i);
            if(stack.getItem().getId() == item.getId())
            {
                return stack;
            }
        }

        return null;
    }

    /**
     * Copies the stacks whose item kind equals i into a new array, in list order. The array is
     * new, but its elements are the stored stacks.
     */
    public final ActorRef[] getStacksOfKind(int i)
    {
        Vector vector = new Vector(stacks.size());
        for(int j = 0; j < stacks.size(); j++)
        {
            ActorRef stack = (ActorRef)

                    stacks.elementAt(j);
            if(stack.getItem().getKind() == i)
            {
                vector.addElement(stack);
            }
        }

        ActorRef result[] = new ActorRef[vector.size()];
        vector.copyInto(result);
        vector.removeAllElements();
        return result;
    }

    /**
     * The array is freshly made, so later adds and removes don't change it, but its elements are
     * the live stack objects; save iterates over it.
     */
    public final ActorRef[] getStackArray()
    {
        ActorRef result[] = new ActorRef[stacks.size()];
        stacks.copyInto(result);
        return result;
    }

    /**
     * Keeps entries whose slot equals slot and whose wearer equals wearer or is 2, so items with
     * wearer 2 are returned whatever wearer value is asked for.
     */
    public final ConsumableItem[] getEquipmentOfKind(int slot, int wearer)
    {
        Vector vector = new Vector(equipment.size());
        for(int k = 0; k < equipment.size(); k++)
        {
            ConsumableItem item = (ConsumableItem)
                    equipment.elementAt(k);
            if(item.getItem().getSlot() == slot && (item.getItem().getWearer() == wearer || item.getItem().getWearer() == 2))
            {
                vector.addElement(item);
            }
        }

        ConsumableItem result[] = new ConsumableItem[vector.size()];
        vector.copyInto(result);
        vector.removeAllElements();
        return result;
    }

    /**
     * Same id search as findStack; a null gear matches nothing, so the result is null.
     */
    public final ConsumableItem findEquipment(Equipment gear)
    {
        for(int i = 0; i < equipment.size(); i++)
        {
            ConsumableItem item = (ConsumableItem)

                    equipment.elementAt(i);
            if(gear != null && item.getItem().getId() == gear.getId())
            {
                return item;
            }
        }

        return null;
    }

    public final ConsumableItem[] getEquipmentArray()
    {
        ConsumableItem result[] = new ConsumableItem[equipment.size()];
        equipment.copyInto(result);
        return result;
    }

    /**
     * Merges by item id like addStack. Only an id not yet held appends item itself to the list.
     */
    public final void addEquipment(ConsumableItem item)
    {
        ConsumableItem existing = null;
        for(int i = 0; i < equipment.size(); i++)
        {
            ConsumableItem other = (ConsumableItem)

                    equipment.elementAt(i);
            if(item != null && other.getItem().getId() == item.getItem().getId())
            {
                existing = other;
                break;
            }
        }

        if(existing != null)
        {
            existing.setCount(existing.getCount() + item.getCount());
        } else
        {
            equipment.addElement(item);
        }
    }

    /**
     * Removes the entry once its count reaches zero or goes below it, so reducing by more than is
     * held still drops the entry.
     */
    public final void reduceEquipment(ConsumableItem item, int i)
    {
        item.setCount(item.getCount() - i);
        if(item.getCount() <= 0)
        {
            equipment.removeElement(item);
        }
    }

    public final void removeEquipment(ConsumableItem item)
    {
        equipment.removeElement(item);
    }

    /**
     * Takes an int and adds it to the long total, with no bound checked.
     */
    public final void addGold(int amount)
    {
        gold += amount;
    }

    public final void removeGold(int amount)
    {
        gold -= amount;
    }

    public final long getGold()
    {
        return gold;
    }

    /**
     * Both lists start with room for 10 elements and grow by 10 at a time.
     */
    public Inventory()
    {
        stacks = new Vector(10, 10);
        equipment = new Vector(10, 10);
        gold = 0L;
    }

    static 
    {
        instance = new Inventory();
    }
}
