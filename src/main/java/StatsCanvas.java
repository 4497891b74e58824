/*
 * Draws a full-screen, four-page statistics screen for the city held by the game object. paint
 * clears and frames the view, then draws one page chosen by page. The pages are a city summary, an
 * income pie, an expense pie, and two half-year line charts. keyPressed changes page and repaints
 * at once. The raw key -7 resets to page 1 and hands the display back to the city view. hideNotify
 * and showNotify pause the game and stop or restart its music as the screen is hidden or shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsCanvas extends Canvas {
    int viewWidth;
    int viewHeight;
    int page;
    MyCityN60 game;
    Font titleFont;
    Font smallFont;

    Image arrowIcon;

    /**
     * setFullScreenMode is called before getWidth and getHeight, so the stored size is the
     * full-screen area; the size is read only here.
     */
    public StatsCanvas(MyCityN60 game) {
        this.setFullScreenMode(true);
        this.game = game;
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        // page stays in 1..4: keyPressed wraps it at both ends, and paint draws no page content
        // for any other value.
        this.page = 1;
        this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.arrowIcon = MyCityN60.loadImage("/arrow.png");
    }

    /**
     * Painted first on every frame, because it fills the whole view white and the page content is
     * drawn over it. The border is inset 10 px on each side, with the page indicator at bottom
     * left and the back label at bottom right.
     */
    private void drawFrame(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(0, 0, 255);
        g.drawRect(10, 10, viewWidth - 20, viewHeight - 20);
        g.setColor(0, 100, 255);
        g.setFont(titleFont);
        g.drawString("市长办公室", 12, 12, 0);
        g.drawString(page + "/4", 12, viewHeight - 22, 0);
        g.drawString("返回", viewWidth - 46, viewHeight - 22, 0);
    }

    /**
     * Plots data as a polyline inside one half-year window, scaled so min sits at axisBottom and
     * max at topY. Point k is at x = 25 + 20k and stands for month firstMonth + k. Segment i reads
     * data[i] and data[i + 1], so data needs pointCount + 1 entries. Example: baseY 90 and topY 50
     * give axisBottom 85 and chartHeight 35. With min 100, max 200 and a value of 150, the offset
     * is 35*50/100 = 17, so y = 68.
     */
    private void drawChart(Graphics g, int[] data, int baseY, int topY, int series) {
        int axisBottom = baseY - 5;
        int max = MyCityN60.maxOf(data);
        int min = MyCityN60.minOf(data);
        int chartHeight = axisBottom - topY;
        int range = max - min;
        int month = CityCanvas.getTimeUnit();
        int pointCount;
        int firstMonth;
        // The time unit picks the window. Month 4 gives 3 segments from month 1. Month 9 gives 2
        // segments from month 7. The first month of a window has no segment yet.
        if (month < 7) {
            pointCount = month - 1;
            firstMonth = 1;
        } else {
            pointCount = month - 7;
            firstMonth = 7;
        }

        g.setColor(0, 0, 0);

        int i;
        // Ticks at x 45, 85 and 125 fall on points 1, 3 and 5, which line up with the month labels
        // below.
        for(i = 0; i < 3; ++i) {
            g.drawLine(25 + (2 * i + 1) * 20, baseY, 25 + (2 * i + 1) * 20, baseY - 3);
        }

        g.drawLine(25, baseY, 25, topY - 5);
        g.drawLine(25, baseY, 150, baseY);
        g.setFont(this.smallFont);
        // Short marks on the y axis show the levels of min (axisBottom) and max (topY).
        g.drawLine(25, axisBottom, 28, axisBottom);
        g.drawLine(25, topY, 28, topY);
        g.setColor(0, 0, 255);

        for(i = 0; i < 3; ++i) {
            int monthLabel;
            // Labels are firstMonth + 1, + 3 and + 5, e.g. 2/4/6 or 8/10/12. The modulo gives 0
            // for 12, which is mapped back to 12.
            if ((monthLabel = (firstMonth + 2 * i + 1) % 12) == 0) {
                monthLabel = 12;
            }

            g.drawString("" + monthLabel + "月", 25 + (2 * i + 1) * 20 - 5, baseY + 2, 0);
        }

        g.setColor(0, 0, 255);

        for(i = 0; i < pointCount; ++i) {
            int fromOffset;
            int toOffset;
            // If every value is equal, range is 0, so the division is skipped and the line lies
            // flat on axisBottom.
            if (range != 0) {
                fromOffset = (chartHeight * (data[i] - min)) / range;
                toOffset = (chartHeight * (data[i + 1] - min)) / range;
            } else {
                fromOffset = 0;
                toOffset = 0;
            }

            g.drawLine(25 + i * 20, axisBottom - fromOffset, 25 + (i + 1) * 20, axisBottom - toOffset);
        }

    }

    /**
     * skipPause lets one hide pass without pausing; it is cleared here, so the next hide pauses as
     * usual.
     */
    public final void hideNotify() {
        if (!this.game.skipPause) {
            this.game.paused = true;
            this.game.stopMusic();
        } else {
            this.game.skipPause = false;
        }

    }

    public final void keyPressed(int key) {
        int gameAction = this.getGameAction(key);
        if (gameAction == RIGHT) {
            // Wraps from 4 to 1; LEFT below wraps from 1 to 4.
            this.page = page == 4 ? 1 : this.page + 1;
            this.repaint();
            // serviceRepaints blocks until paint has run, so the new page is on screen before the
            // key handler returns.
            this.serviceRepaints();
        }

        if (gameAction == LEFT) {
            this.page = page == 1 ? 4 : this.page - 1;
            this.repaint();
            this.serviceRepaints();
        }

        // Resets to page 1 so the screen opens on the summary next time. The ticker and the
        // display change only when a city exists.
        if (key == -7) {
            this.page = 1;

            if (this.game.city != null) {
                CityCanvas.ticker.paused = false;
                this.game.display.setCurrent(this.game.city);
            }

            this.repaint();
            this.serviceRepaints();
        }

    }

    public final void paint(Graphics g) {

        drawFrame(g);
        switch (page) {
            case 1:
                drawCityInfo(g);
                break;
            case 2:
                drawIncome(g);
                break;
            case 3:
                drawExpenses(g);
                break;
            case 4:
                drawPopulationChart(g);
                break;
        }
        // Drawn after the page content so it sits on top, with its top-left corner 10 px above the
        // bottom edge.
        g.drawImage(this.arrowIcon, 60, this.getHeight() - 10, 0);

    }

    private void drawCityInfo(Graphics g) {

        int money = MyCityN60.getMoney(game.city);
        int population = MyCityN60.getPopulation(game.city);
        int crime = game.crimeRate(game.city);
        // Negative rates are shown as 0%.
        if (crime < 0) {
            crime = 0;
        }
        int fire = game.fireRate(game);
        if (fire < 0) {
            fire = 0;
        }
        int pollution = game.pollutionRate(game);
        if (pollution < 0) {
            pollution = 0;
        }
        g.setColor(0, 0, 0);
        g.setFont(this.smallFont);
        g.drawString("------------------------", 15, 25, 0);
        g.drawString("金  钱:     ", 15, 50, 0);
        g.drawString("人  口:", 15, 75, 0);
        g.drawString("犯罪率:  " + crime + "%", 15, 100, 0);
        g.drawString("火灾率:  " + fire + "%", 15, 125, 0);
        g.drawString("污染率:  " + pollution + "%", 15, 150, 0);
        g.setFont(this.titleFont);
        g.setColor(255, 0, 255);
        // Money and population use the larger font at x 90, on the rows of their labels.
        g.drawString("" + money, 90, 50, 0);
        g.drawString("" + population, 90, 75, 0);

    }

    private void drawExpenses(Graphics g) {
        int total;
        int buildPercent;
        int maintPercent;
        // Shares of buildCost and upkeepCost. A zero total skips the division and the pie. Example:
        // 300 and 100 give 75% and 25%, so 270° and 90°. The second slice is 360 minus the first,
        // so the slices always fill the circle.
        if ((total = this.game.city.buildCost + this.game.city.upkeepCost) == 0) {
            buildPercent = 0;
            maintPercent = 0;
        } else {
            buildPercent = this.game.city.buildCost * 100 / total;
            maintPercent = this.game.city.upkeepCost * 100 / total;
            // The clamp runs after the division. buildCost -50 with upkeepCost 150 gives a total
            // of 100, so buildPercent is set to 0 and maintPercent stays 150. The angles are then
            // 0° and 360°.
            if (this.game.city.buildCost < 0) {
                buildPercent = 0;
            }

            if (this.game.city.upkeepCost < 0) {
                maintPercent = 0;
            }
        }

        // Integer division truncates: 33% gives 11880 / 100 = 118°.
        int buildAngle = buildPercent * 360 / 100;
        int maintAngle = 360 - buildAngle;
        g.setColor(0, 0, 0);
        g.setFont(this.smallFont);
        g.drawString("本月花费统计", 15, 30, 0);
        g.drawString("本月建造费用:", 15, 140, 0);
        g.drawString("本月管理费用:", 15, 160, 0);
        g.setFont(this.smallFont);
        g.setColor(128, 128, 192);
        g.drawString(this.game.city.buildCost + "$", 115, 140, 0);
        g.setColor(0, 0, 255);
        g.drawString(this.game.city.upkeepCost + "$", 115, 160, 0);
        // fillArc measures degrees counterclockwise from three o'clock. Both slices share the
        // 72×72 box at (45, 50).
        if (buildPercent != 0 || maintPercent != 0) {
            g.setColor(128, 128, 192);
            g.fillArc(45, 50, 72, 72, 0, buildAngle);
            g.setColor(0, 0, 255);
            g.fillArc(45, 50, 72, 72, buildAngle, maintAngle);
        }

    }

    private void drawIncome(Graphics g) {
        int total;
        int industryPercent;
        int commercePercent;
        // Same pie as drawExpenses, over industryIncome and commerceIncome. A zero total skips the
        // division.
        if ((total = this.game.city.industryIncome + this.game.city.commerceIncome) == 0) {
            industryPercent = 0;
            commercePercent = 0;
        } else {
            industryPercent = this.game.city.industryIncome * 100 / total;
            commercePercent = this.game.city.commerceIncome * 100 / total;
            // Negative incomes are zeroed after the division, in the same way as the cost shares.
            if (this.game.city.industryIncome < 0) {
                industryPercent = 0;
            }

            if (this.game.city.commerceIncome < 0) {
                commercePercent = 0;
            }
        }

        int industryAngle = industryPercent * 360 / 100;
        int commerceAngle = 360 - industryAngle;
        g.setColor(0, 0, 0);
        g.setFont(this.smallFont);
        g.drawString("本月收入统计", 15, 30, 0);
        g.drawString("本月工业收入:", 15, 140, 0);
        g.drawString("本月商业收入:", 15, 160, 0);
        g.setColor(128, 128, 192);
        g.drawString(this.game.city.industryIncome + "$", 115, 140, 0);
        g.setColor(0, 0, 255);
        g.drawString(this.game.city.commerceIncome + "$", 115, 160, 0);
        if (industryPercent != 0 || commercePercent != 0) {
            g.setColor(128, 128, 192);
            g.fillArc(45, 50, 72, 72, 0, industryAngle);
            g.setColor(0, 0, 255);
            g.fillArc(45, 50, 72, 72, industryAngle, commerceAngle);
        }

    }

    private void drawPopulationChart(Graphics g) {

        // Both arrays are passed as they are to drawChart, which reads from index 0 up to the
        // point count for the current month.
        int[] populations = this.game.city.savedPopulation;
        int[] budgets = this.game.city.savedBudget;
        g.setColor(0, 0, 0);
        g.setFont(this.smallFont);
        g.drawString("人口列表", 15, 28, 0);
        g.drawString("金钱列表", 15, 106, 0);

        // Population fills the band from y 50 to 85 and budget the band from 130 to 165, each
        // under its heading.
        this.drawChart(g, populations, 90, 50, 2);
        this.drawChart(g, budgets, 170, 130, 9);
    }

    /**
     * Music restarts only when playMusic is set, to undo the stop done in hideNotify.
     */
    public final void showNotify() {
        if (this.game.playMusic) {
            this.game.startMusic();
        }

    }
}
