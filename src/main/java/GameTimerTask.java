/*
 * Drives the city simulation as a java.util.TimerTask. Each run is skipped while paused or while a
 * screen transition is pending; otherwise it raises population to at least workers, updates sites
 * and vehicles, advances the calendar about every ten runs, handles the festival countdown and
 * eases the displayed cash toward the budget. It then repaints the shared CityCanvas. The date
 * fields live here and all city data lives on the canvas passed in, so advanceDay only sequences
 * calls into it.
 */
import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

   boolean paused;
   int year;
   int month;
   int day;
   int tick;
   int cycle;
   int phase;
   int nextEvent;
   CityCanvas state;


   public GameTimerTask(CityCanvas state) {
      this.state = state;
      this.paused = false;
      this.year = 7;
      this.month = 1;
      this.day = 1;
      this.tick = 0;
      this.phase = 50;
      this.cycle = 0;
      this.nextEvent = state.mainMidlet.randomBelow(30);
   }

   public final void run() {
      try {
         if(!this.paused && !this.state.mainMidlet.transitionPending) {
            if(this.state.population < this.state.workers) {
               this.state.population = this.state.workers;
            }

            if(this.state.sites.size() != 0) {
               this.state.updateSites();
            }

            if(this.state.vehicles.size() != 0) {
               this.state.moveVehicles();
            }

            // The tick is reset to 0 and then incremented to 1 below, so after the first day a new
            // day follows every ten runs.
            if(this.tick == 10) {
               this.advanceDay();
               this.tick = 0;
            }

            ++this.tick;
            // While the festival shows, limit counts down and phase counts up each run. Once
            // isValidFlag accepts the flags, the festival ends with fixed values and the return
            // skips the cash easing and this run's repaint.
            if(this.state.festivalShown) {
               --this.state.limit;
               ++this.phase;
               if(MyCityN60.isValidFlag(this.state.flags)) {
                  this.state.threshold = 35;
                  this.state.limit = 100;
                  this.state.flags = -536936321;
                  this.phase = 10;
                  this.state.festivalShown = false;
                  return;
               }

               this.state.flags = MyCityN60.stripFlag(this.state.flags);
            }

            // Move the displayed cash toward the budget in coarse-to-fine steps
            if(this.state.cash - this.state.budget > 100) {
               this.state.cash -= 100;
            } else if(this.state.cash - this.state.budget > 10) {
               this.state.cash -= 10;
            } else if(this.state.cash - this.state.budget > 0) {
               --this.state.cash;
            }

            // Each direction applies one step per run, largest first. For example, cash 0 and
            // budget 250 step +100, +100, then +10 four times, then +1 ten times, reaching 250
            // after 16 runs. Steps down are capped at 100.
            if(this.state.budget - this.state.cash > 1000) {
               this.state.cash += 1000;
            } else if(this.state.budget - this.state.cash > 100) {
               this.state.cash += 100;
            } else if(this.state.budget - this.state.cash > 10) {
               this.state.cash += 10;
            } else if(this.state.budget - this.state.cash > 0) {
               ++this.state.cash;
            }
         }

         // Repainting happens even while paused, so the canvas keeps redrawing.
         this.state.repaint();
         this.state.serviceRepaints();
      } catch (Exception e) {
         ErrorLogger.log(e);
      }
   }

   private void advanceDay() {
      ++this.day;
      if(this.day == this.nextEvent) {
         this.state.monthlyEvents(0);
         this.state.monthlyEvents(1);
         this.state.monthlyEvents(2);
      }

      if(this.day == 15) {
         this.state.removeVehicles();
      }

      // Day 31 wraps to 1 before anything else sees it, so every month has 30 days. cycle counts
      // months since the last month-6 reset and picks the save slot.
      if(this.day == 31) {
         this.day = 1;
         ++this.month;
         ++this.cycle;
         this.state.collectIncome();
         this.state.spawnVehicle();
         this.state.clearAccrual();
         this.nextEvent = this.state.mainMidlet.randomBelow(30);
         if(this.month == 6) {
            for(int index = 0; index < 6; ++index) {
               this.state.savedBudget[index] = 0;
               this.state.savedPopulation[index] = 0;
            }

            this.cycle = 0;
         }

         this.state.saveSlot(this.cycle);
         // The year rolls over here without resetting cycle.
         if(this.month == 13) {
            this.month = 1;
            this.day = 1;
            ++this.year;
         }
      }

      this.state.checkGoal();
   }

   /**
    * Only the year is zero-padded: year 7, month 1, day 5 gives "07-1-5".
    */
   public final String formatDate() {
      return this.year >= 0 && this.year < 10?"0" + this.year + "-" + this.month + "-" + this.day:this.year + "-" + this.month + "-" + this.day;
   }

   /**
    * Restores the starting date but leaves paused and phase unchanged.
    */
   public final void reset() {
      this.year = 7;
      this.month = 1;
      this.day = 1;
      this.tick = 0;
      this.cycle = 0;
      this.nextEvent = this.state.mainMidlet.randomBelow(30);
   }
}
